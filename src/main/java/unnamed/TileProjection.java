package unnamed;

public final class TileProjection {
	public static boolean useFixedScale = false;
	public static int zoomIndex = 0;
	public static PositionState projection = new PositionState();
	public static GridSettings camera = new GridSettings();
	public static int[] zoomScales;
	public static int[] zoomStepFactors;
	public static int[] pixelScales;
	public static int[] pixelStepFactors;
	public static int[] tileSizes;
	public static int[] tileStepFactors;
	public static boolean perspectiveEnabled;

	static {
		new GlobalCounters();
		TileProjection.zoomScales = new int[] { 100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200, 102400, 204800, 409600, 819200, 1638400 };
		TileProjection.zoomStepFactors = new int[] { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 };
		TileProjection.pixelScales = new int[] { 100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200, 102400, 204800, 409600, 819200, 1638400 };
		TileProjection.pixelStepFactors = new int[] { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 };
		TileProjection.tileSizes = new int[] { 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152 };
		TileProjection.tileStepFactors = new int[] { 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64 };
		TileProjection.perspectiveEnabled = true;
	}

	public static void tileToPixel(final int[] point, final int level, final int width, final int height, final int[] out) {
		// Centres the tile on the origin before scaling: with width = 256 and point[0] = 300, dx =
		// 172, and at level = 2 that becomes 688 before the offset is added.
		final int dx = point[0] - (width >> 1);
		final int dy = point[1] - (height >> 1);
		// Axes swap here: point[1] feeds output 0 and point[0] feeds output 1, and pixelToTile
		// swaps them back.
		out[0] = (dy << level) + TileProjection.projection.mercatorY;
		out[1] = (dx << level) + TileProjection.projection.mercatorX;
	}

	/**
	 * Inverse of tileToPixel; the right shift floors, so pixels inside one 2^level block map to the
	 * same tile and the round trip loses the low level bits.
	 */
	public static void pixelToTile(final int[] point, final int level, final int width, final int height, final int[] out) {
		final int dx = point[1] - TileProjection.projection.mercatorX;
		final int dy = point[0] - TileProjection.projection.mercatorY;
		out[0] = (dx >> level) + (width >> 1);
		out[1] = (dy >> level) + (height >> 1);
	}

	/**
	 * Writes screen coordinates into out, which must hold three ints on the perspective path,
	 * because index 2 is used there. Returns false only when the point is not in front of the
	 * viewer.
	 */
	public static boolean projectPoint(final int[] point, final int depth, final int[] out) {
		if (!TileProjection.perspectiveEnabled) {
			if (!CacheRecord.enabled) {
				final int dLon = point[1] - (int)TileProjection.projection.longitude;
				final int dLat = point[0] - (int)TileProjection.projection.latitude;
				// The 15 zoomScales entries bound zoomIndex to 0..14 on this path.
				final int x = dLon * (int)PositionState.toUnits(CacheRecord.tilePixelSize * TileProjection.projection.cosLat) / TileProjection.zoomScales[TileProjection.zoomIndex];
				final int y = dLat * CacheRecord.tilePixelSize / TileProjection.zoomScales[TileProjection.zoomIndex];
				final int halfWidth = GridSettings.SIZE_X >> 1;
				final int halfHeight = GridSettings.SIZE_Y >> 1;
				out[0] = GlobalCounters.viewOffsetX + halfWidth + x;
				out[1] = GlobalCounters.viewOffsetY + halfHeight - y;
			}
			else {
				final int dx = MercatorProjection.lonToX(point[1]) - TileProjection.projection.mercatorX;
				final int dy = MercatorProjection.latToY(point[0]) - TileProjection.projection.mercatorY;
				// Each zoom level halves the distance: at zoomIndex 3, an offset of 800 becomes
				// 100 pixels from the screen centre.
				final int screenX = (dx >> TileProjection.zoomIndex) + (GridSettings.SIZE_X >> 1);
				final int screenY = (dy >> TileProjection.zoomIndex) + (GridSettings.SIZE_Y >> 1);
				out[0] = screenX;
				out[1] = screenY;
			}
			return true;
		}
		out[0] = (int)(PositionState.toUnits(point[1] * TileProjection.projection.cosLat) - TileProjection.projection.cameraX);
		out[1] = (int)(point[0] - TileProjection.projection.cameraY);
		out[2] = depth;
		final int[] view = new int[3];
		for (int i = 0; i < 3; ++i) {
			int sum = 0;
			for (int j = 0; j < 3; ++j) {
				sum += out[j] * TileProjection.projection.matrix[j][i];
			}
			view[i] = sum;
		}
		// Shifting left by 13 puts the scale in the same fixed-point units as the matrix products,
		// so it can be subtracted before toUnits converts back.
		final int scaleOffset = TileProjection.projection.scale << 13;
		view[2] -= scaleOffset;
		for (int k = 0; k < 3; ++k) {
			view[k] = (int)PositionState.toUnits(view[k]);
		}
		if (TileProjection.useFixedScale) {
			final int stepFactor = TileProjection.zoomStepFactors[TileProjection.zoomIndex];
			final int zoomScale = TileProjection.zoomScales[TileProjection.zoomIndex];
			out[0] = view[0] * stepFactor / zoomScale;
			out[1] = view[1] * stepFactor / zoomScale;
		}
		else {
			// The offsets are computed once, when visible is set, and reused until it is set
			// again.
			if (TileProjection.camera.visible) {
				TileProjection.camera.offsetX = GridSettings.SIZE_X * PositionState.cosDeg(TileProjection.camera.padding) / PositionState.sinDeg(TileProjection.camera.padding) / 2;
				TileProjection.camera.offsetY = GridSettings.SIZE_Y * PositionState.cosDeg(TileProjection.camera.margin) / PositionState.sinDeg(TileProjection.camera.margin) / 2;
				TileProjection.camera.visible = false;
			}
			// points behind the viewer are not projected
			if (view[2] >= 0) {
				return false;
			}
			out[0] = -TileProjection.camera.offsetX * view[0] / view[2];
			out[1] = -TileProjection.camera.offsetY * view[1] / view[2];
			// Negated so the depth returned to the caller is positive.
			out[2] = -view[2];
		}
		// Always true here, since out was already written above.
		if (out != null) {
			final int halfWidth = GridSettings.SIZE_X >> 1;
			final int halfHeight = GridSettings.SIZE_Y >> 1;
			out[0] = GlobalCounters.viewOffsetX + halfWidth + out[0];
			out[1] = GlobalCounters.viewOffsetY + halfHeight - out[1];
		}
		return true;
	}

	public static int[] projectPointArray(final int[] point, final int depth) {
		final int[] out = new int[3];
		return projectPoint(point, depth, out) ? out : null;
	}
}
