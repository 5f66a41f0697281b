package unnamed;

/**
 * 合计
 */
public final class ScoreCalculator {


	/**
	 * 计算路线评分
	 */
	public static int computeScore(SegmentProvider segments, int fromIndex, int partialValue, boolean hasFixedScale, int fixedScale) {
		// Sums value*10/divisor over the segments after fromIndex. The divisor is fixedScale when
		// hasFixedScale is true, otherwise the segment's own scale. Example: value 300 and scale 60 give
		// 50.
		int scoreSum = 0;
		for(int i = fromIndex + 1; i < segments.getSegmentCount(); ++i) {
			RouteNode segment = segments.getSegment(i);
			if(segment.scale > 0) {
				scoreSum += (segment.value * 10) / (hasFixedScale ? fixedScale : segment.scale);
			}
		}
		// partialValue adds the partial amount for segment fromIndex itself. Segments with scale 0 are
		// skipped, even when fixedScale is the divisor.
		if(partialValue > 0 && fromIndex >= 0) {
			RouteNode segment = segments.getSegment(fromIndex);
			if(segment.scale > 0) {
				scoreSum += (partialValue * 10) / (hasFixedScale ? fixedScale : segment.scale);
			}
		}
		return scoreSum;
	}
}
