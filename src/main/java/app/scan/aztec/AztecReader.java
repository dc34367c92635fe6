package app.scan.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;

import java.util.List;
import java.util.Map;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements Reader {
	/**
	 * Locates and decodes an Aztec code in an image, without hints.
	 */
	@Override
	public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
		return decode(image, null);
	}

	/**
	 * Locates and decodes an Aztec code in an image.
	 *
	 * @return a Result representing the content encoded by the Aztec code
	 * @throws NotFoundException if an Aztec code cannot be found
	 * @throws FormatException if an Aztec code cannot be decoded
	 */
	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException, FormatException {
		Detector detector = new Detector(image.getBlackMatrix());
		NotFoundException notFoundError = null;
		FormatException formatError = null;
		DecoderResult decoderResult = null;
		ResultPoint[] points = null;
		try {
			AztecDetectorResult detectorResult = detector.detect(false);
			points = detectorResult.getPoints();
			decoderResult = new Decoder().decode(detectorResult);
		} catch (NotFoundException e) {
			notFoundError = e;
		} catch (FormatException e) {
			formatError = e;
		}
		if (decoderResult == null) {
			try {
				AztecDetectorResult detectorResult = detector.detect(true);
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
		result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]z" + decoderResult.getSymbologyModifier());
		return result;
	}

	@Override
	public void reset() {
		// do nothing
	}
}
