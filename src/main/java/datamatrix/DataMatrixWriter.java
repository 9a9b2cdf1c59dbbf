/*
 * Encodes text as a Data Matrix barcode in ECC 200 with the ZXing encoder classes. The text goes
 * through high-level encoding, symbol size lookup, error correction and module placement. The
 * placed data is then framed with region borders and scaled into a BitMatrix of the requested
 * size.
 */
package datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import com.google.zxing.Dimension;
import com.google.zxing.Writer;

import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import com.google.zxing.common.BitMatrix;

import java.util.Map;

public final class DataMatrixWriter implements Writer {
    public static BitMatrix scaleMatrix(ByteMatrix matrix, int width, int height) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // If the requested size is smaller than the matrix, the matrix size is used for that side;
        // the scale is then the smaller whole-number ratio.
        int outputWidth = Math.max(width, matrixWidth);
        int outputHeight = Math.max(height, matrixHeight);
        int scale = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);

        // The padding centres the scaled symbol; a 10x10 matrix in a 25x25 request gets scale 2
        // and padding (25-20)/2 = 2.
        int leftPadding = (outputWidth - matrixWidth * scale) / 2;
        int topPadding = (outputHeight - matrixHeight * scale) / 2;

        BitMatrix output;
        // If the request is too small on either side, the output is exactly matrix-sized with no
        // padding, and the scale works out to 1 there.
        if (height < matrixHeight || width < matrixWidth) {
            output = new BitMatrix(matrixWidth, matrixHeight);
            leftPadding = 0;
            topPadding = 0;
        } else {
            output = new BitMatrix(width, height);
        }

        output.clear();

        // As named, outputX advances once per row and gives the top offset, while outputY advances
        // per column and gives the left offset passed to setRegion.
        int outputX = topPadding;
        for (int y = 0; y < matrixHeight; ++y, outputX += scale) {
            int outputY = leftPadding;
            for (int x = 0; x < matrixWidth; ++x, outputY += scale) {
                if (matrix.get(x, y) == 1) {
                    output.setRegion(outputY, outputX, scale, scale);
                }
            }
        }
        return output;
    }

    public static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {
        int numColumns = symbolInfo.getSymbolDataWidth();
        int numRows = symbolInfo.getSymbolDataHeight();

        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        int matrixY = 0;
        for (int y = 0; y < numRows; ++y) {
            // Each data region begins with a full-width row of alternating modules, set on even x.
            if (y % symbolInfo.matrixHeight == 0) {
                int matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); ++x) {
                    matrix.set(matrixX, matrixY, x % 2 == 0);
                    ++matrixX;
                }
                ++matrixY;
            }
            int matrixX = 0;
            for (int x = 0; x < numColumns; ++x) {
                // Each region's data row is framed by a solid module on the left and an
                // alternating module on the right, set on even y. With a region width of 10, each
                // row therefore takes 12 columns.
                if (x % symbolInfo.matrixWidth == 0) {
                    matrix.set(matrixX, matrixY, true);
                    ++matrixX;
                }
                matrix.set(matrixX, matrixY, placement.getBit(x, y));
                ++matrixX;
                if (x % symbolInfo.matrixWidth == symbolInfo.matrixWidth - 1) {
                    matrix.set(matrixX, matrixY, y % 2 == 0);
                    ++matrixX;
                }
            }
            ++matrixY;
            // After a region's last data row, a full-width solid row closes the region.
            if (y % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); ++x) {
                    matrix.set(matrixX, matrixY, true);
                    ++matrixX;
                }
                ++matrixY;
            }
        }
        return scaleMatrix(matrix, width, height);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        // Null contents fail here with NullPointerException; empty contents are rejected.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + "x" + height);
        }

        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;

        // Hint values are cast to their expected types, so a wrongly typed value throws
        // ClassCastException. Hints that are missing keep the defaults: no forced shape and no
        // size bounds.
        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) shape = requestedShape;
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) minSize = requestedMinSize;
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) maxSize = requestedMaxSize;
        }

        String encodedContents = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);
        // The symbol size is chosen from the number of encoded codewords, together with the shape
        // and size hints.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encodedContents.length(), shape, minSize, maxSize, true);
        String codewords = ErrorCorrection.encodeECC200(encodedContents, symbolInfo);
        DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        // place must run before buildMatrix reads bits from the placement.
        placement.place();

        return buildMatrix(placement, symbolInfo, width, height);
    }
}
