package app.scan.aztec;

import com.syrovia.zxing.BarcodeFormat;
import com.syrovia.zxing.DecodeHintType;
import com.syrovia.zxing.FormatException;
import com.syrovia.zxing.NotFoundException;
import com.syrovia.zxing.ResultMetadataType;
import com.syrovia.zxing.ResultPoint;
import com.syrovia.zxing.aztec.decoder.Decoder;

import java.util.List;
import java.util.Map;

import common.DecoderResult;
import detector.AztecDetector;
import zxing.BinaryBitmap;
import zxing.Reader;
import zxing.Result;
import zxing.ResultPointCallback;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements Reader {
	/**
	 * Locates and decodes an Aztec code in an image.
	 *
	 * @return a Result representing the content encoded by the Aztec code
	 * @throws NotFoundException if an Aztec code cannot be found
	 * @throws FormatException if an Aztec code cannot be decoded
	 */
	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException, FormatException {
		AztecDetector detector = new AztecDetector(image.getBlackMatrix());
		NotFoundException notFoundError = null;
		FormatException formatError = null;
		DecoderResult decoderResult = null;
		ResultPoint[] points = null;
		try {
			DetectionResult detectorResult = detector.detect(false);
			points = detectorResult.getPoints();
			decoderResult = new Decoder().decode(detectorResult);
		} catch (NotFoundException e) {
			notFoundError = e;
		} catch (FormatException e) {
			formatError = e;
		}
		if (decoderResult == null) {
			try {
				DetectionResult detectorResult = detector.detect(true);
				points = detectorResult.getPoints();
				decoderResult = new Decoder().decode(detectorResult);
			} catch (NotFoundException | FormatException e) {
				// the error of the first attempt takes precedence
				if (notFoundError != null) {
					throw notFoundError;
				}
				if (formatError != null) {
					throw formatError;
				}
				throw e;
			}
		}
		if (hints != null) {
			ResultPointCallback rpcb = (ResultPointCallback)hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
			if (rpcb != null) {
				for (ResultPoint point : points) {
					rpcb.foundPossibleResultPoint(point);
				}
			}
		}
		Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(),
			decoderResult.getNumBits(), points,
			BarcodeFormat.AZTEC,
			System.currentTimeMillis());
		List<byte[]> byteSegments = decoderResult.getByteSegments();
		if (byteSegments != null) {
			result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
		}
		String ecLevel = decoderResult.getECLevel();
		if (ecLevel != null) {
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}
		result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "" + decoderResult.getSymbologyModifier());
		return result;
	}

	@Override
	public void reset() {
		// do nothing
	}
}
