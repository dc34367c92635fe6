package app.scan.aztec;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

public final class DetectionResult extends DetectorResult {
	private final boolean compact;
	private final int nbDatablocks;
	private final int nbLayers;

	/**
	 * Creates a DetectionResult.
	 *
	 * @param bits		 See {@link BitMatrix}
	 * @param points	 See {@link ResultPoint}
	 * @param compact		True if Aztec symbol is "compact"; false if "full range"
	 * @param nbDatablocks How many data blocks the Aztec symbol has
	 * @param nbLayers	 How many layers the Aztec symbol has
	 */
	public DetectionResult(BitMatrix bits, ResultPoint[] points,
						   boolean compact, int nbDatablocks, int nbLayers) {
		super(bits, points);
		this.compact = compact;
		this.nbDatablocks = nbDatablocks;
		this.nbLayers = nbLayers;
	}

	public int getDataBlocks() {
		return nbDatablocks;
	}

	public int getLayers() {
		return nbLayers;
	}

	public boolean isCompact() {
		return compact;
	}
}
