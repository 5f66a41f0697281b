package unnamed;

/**
 * 合计
 */
public final class ScoreCalculator {


	/**
	 * 计算路线评分
	 */
	public static int computeScore(SegmentProvider segments, int score0, int extra0, boolean score2, int totalScore) {
		// Sums value*10/divisor over the segments after score0. The divisor is totalScore when
		// score2 is true, otherwise the segment's own scale. Example: value 300 and scale 60 give
		// 50.
		int totalScore2 = 0;
		for(int i = score0 + 1; i < segments.getSegmentCount(); ++i) {
			RouteNode segment = segments.getSegment(i);
			if(segment.scale > 0) {
				totalScore2 += (segment.value * 10) / (score2 ? totalScore : segment.scale);
			}
		}
		// extra0 adds the partial amount for segment score0 itself. Segments with scale 0 are
		// skipped, even when totalScore is the divisor.
		if(extra0 > 0 && score0 >= 0) {
			RouteNode segment = segments.getSegment(score0);
			if(segment.scale > 0) {
				totalScore2 += (extra0 * 10) / (score2 ? totalScore : segment.scale);
			}
		}
		return totalScore2;
	}
}
