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

	public static void tileToPixel(final int[] array, final int n, final int n2, final int n3, final int[] array2) {
		// Centres the tile on the origin before scaling: with n2 = 256 and array[0] = 300, n4 =
		// 172, and at n = 2 that becomes 688 before the offset is added.
		final int n4 = array[0] - (n2 >> 1);
		final int n5 = array[1] - (n3 >> 1);
		// Axes swap here: array[1] feeds output 0 and array[0] feeds output 1, and pixelToTile
		// swaps them back.
		array2[0] = (n5 << n) + TileProjection.projection.mercatorY;
		array2[1] = (n4 << n) + TileProjection.projection.mercatorX;
	}

	/**
	 * Inverse of tileToPixel; the right shift floors, so pixels inside one 2^n block map to the
	 * same tile and the round trip loses the low n bits.
	 */
	public static void pixelToTile(final int[] array, final int n, final int n2, final int n3, final int[] array2) {
		final int n4 = array[1] - TileProjection.projection.mercatorX;
		final int n5 = array[0] - TileProjection.projection.mercatorY;
		array2[0] = (n4 >> n) + (n2 >> 1);
		array2[1] = (n5 >> n) + (n3 >> 1);
	}

	/**
	 * Writes screen coordinates into array2, which must hold three ints on the perspective path,
	 * because index 2 is used there. Returns false only when the point is not in front of the
	 * viewer.
	 */
	public static boolean projectPoint(final int[] array, final int n, final int[] array2) {
		if (!TileProjection.perspectiveEnabled) {
			if (!CacheRecord.enabled) {
				final int n2 = array[1] - (int)TileProjection.projection.longitude;
				final int n3 = array[0] - (int)TileProjection.projection.latitude;
				// The 15 zoomScales entries bound zoomIndex to 0..14 on this path.
				final int n4 = n2 * (int)PositionState.toUnits(CacheRecord.defaultLimit * TileProjection.projection.cosLat) / TileProjection.zoomScales[TileProjection.zoomIndex];
				final int n5 = n3 * CacheRecord.defaultLimit / TileProjection.zoomScales[TileProjection.zoomIndex];
				final int n6 = GridSettings.SIZE_X >> 1;
				final int n7 = GridSettings.SIZE_Y >> 1;
				array2[0] = GlobalCounters.counterA + n6 + n4;
				array2[1] = GlobalCounters.counterB + n7 - n5;
			}
			else {
				final int n8 = MercatorProjection.lonToX(array[1]) - TileProjection.projection.mercatorX;
				final int n9 = MercatorProjection.latToY(array[0]) - TileProjection.projection.mercatorY;
				// Each zoom level halves the distance: at zoomIndex 3, an offset of 800 becomes
				// 100 pixels from the screen centre.
				final int n10 = (n8 >> TileProjection.zoomIndex) + (GridSettings.SIZE_X >> 1);
				final int n11 = (n9 >> TileProjection.zoomIndex) + (GridSettings.SIZE_Y >> 1);
				array2[0] = n10;
				array2[1] = n11;
			}
			return true;
		}
		array2[0] = (int)(PositionState.toUnits(array[1] * TileProjection.projection.cosLat) - TileProjection.projection.cameraX);
		array2[1] = (int)(array[0] - TileProjection.projection.cameraY);
		array2[2] = n;
		final int[] array3 = new int[3];
		for (int i = 0; i < 3; ++i) {
			int n12 = 0;
			for (int j = 0; j < 3; ++j) {
				n12 += array2[j] * TileProjection.projection.matrix[j][i];
			}
			array3[i] = n12;
		}
		// Shifting left by 13 puts the scale in the same fixed-point units as the matrix products,
		// so it can be subtracted before toUnits converts back.
		final int n13 = TileProjection.projection.scale << 13;
		array3[2] -= n13;
		for (int k = 0; k < 3; ++k) {
			array3[k] = (int)PositionState.toUnits(array3[k]);
		}
		if (TileProjection.useFixedScale) {
			final int n14 = TileProjection.zoomStepFactors[TileProjection.zoomIndex];
			final int n15 = TileProjection.zoomScales[TileProjection.zoomIndex];
			array2[0] = array3[0] * n14 / n15;
			array2[1] = array3[1] * n14 / n15;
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
			if (array3[2] >= 0) {
				return false;
			}
			array2[0] = -TileProjection.camera.offsetX * array3[0] / array3[2];
			array2[1] = -TileProjection.camera.offsetY * array3[1] / array3[2];
			// Negated so the depth returned to the caller is positive.
			array2[2] = -array3[2];
		}
		// Always true here, since array2 was already written above.
		if (array2 != null) {
			final int n16 = GridSettings.SIZE_X >> 1;
			final int n17 = GridSettings.SIZE_Y >> 1;
			array2[0] = GlobalCounters.counterA + n16 + array2[0];
			array2[1] = GlobalCounters.counterB + n17 - array2[1];
		}
		return true;
	}

	public static int[] projectPointArray(final int[] array, final int n) {
		final int[] array2 = new int[3];
		return projectPoint(array, n, array2) ? array2 : null;
	}
}
