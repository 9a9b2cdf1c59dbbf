/*
 * Encodes text as an Aztec symbol with ZXing's Encoder and draws it into a BitMatrix of at least
 * the requested size. encode reads the optional hints for charset, error correction and layers.
 * encodeWithCharset turns the text into bytes and encodes them. renderMatrix then scales the
 * symbol by a whole number and centres it.
 */
package barcode.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import com.google.zxing.Writer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

import com.google.zxing.common.BitMatrix;

/**
 * This object renders an Aztec code as a {@link BitMatrix}.
 *
 */
public final class AztecWriter implements Writer {

  /**
   * default constructor
   */
  public AztecWriter() {
  }

  public static BitMatrix encodeWithCharset(String contents,
                                           BarcodeFormat format,
                                           int width,
                                           int height,
                                           Charset charset,
                                           int eccPercent,
                                           int layers) {
    // Any other format is rejected before any encoding work is done.
    if (format != BarcodeFormat.AZTEC) {
      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }
    // The text becomes bytes in the chosen charset. Characters that charset cannot represent are
    // replaced by String.getBytes.
    AztecCode aztec = Encoder.encode(contents.getBytes(charset), eccPercent, layers);
    return renderMatrix(aztec, width, height);
  }

  /**
   * Renders an encoded symbol as a matrix of bits.
   * 
   * @param aztec encoded Aztec
   * @param width minimum width of the output in pixels
   * @param height minimum height of the output in pixels
   * @return {@link BitMatrix} representation of encoded Aztec code
   */
  public static BitMatrix renderMatrix(AztecCode aztec, int width, int height) {
	  BitMatrix code = aztec.getMatrix();
	  if (code == null) {
		  throw new IllegalStateException();
	  }

	  int inputWidth = code.getWidth();
	  int inputHeight = code.getHeight();
	  // The output is never smaller than the symbol, so the scale factor is at least 1.
	  int outputWidth = Math.max(width, inputWidth);
	  int outputHeight = Math.max(height, inputHeight);

	  // Example: a 15x15 symbol asked for at 100x80 gives multiple min(6, 5) = 5. That draws
	  // 75x75, with leftPadding (100-75)/2 = 12 and topPadding (80-75)/2 = 2.
	  int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
	  int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
	  int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

	  BitMatrix output = new BitMatrix(outputWidth, outputHeight);

	  for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
		  // Write the contents of this row of the barcode
		  for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
			  if (code.get(inputX, inputY)) {
				  // Each set module becomes a filled multiple-by-multiple square.
				  output.setRegion(outputX, outputY, multiple, multiple);
			  }
		  }
	  }
	  return output;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                          Map<EncodeHintType,?> hints) {
    // Defaults used when no hints are given or a hint is absent.
    Charset charset = StandardCharsets.ISO_8859_1;
    int eccPercent = 33;
    int layers = 0;
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // Hint values go through toString, so either a Charset or its name works; an unknown name
        // throws.
        charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // A value that is not an integer throws NumberFormatException.
        eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
        layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
      }
    }
    return encodeWithCharset(contents, format, width, height, charset, eccPercent, layers);
  }

}
