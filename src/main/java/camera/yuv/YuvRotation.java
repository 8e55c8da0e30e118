/*
 * Rearranges YUV 4:2:0 frames laid out as a width*height luma plane followed by width*height/2
 * bytes of interleaved two-byte chroma pairs, as in NV21. Each method handles the two regions
 * separately, moving luma one byte at a time and chroma one pair at a time so the bytes of a pair
 * stay in order. mirrorHorizontal rewrites its input; the other methods fill and return a new
 * array sized from the frame dimensions, and no state is shared between calls.
 */
package camera.yuv;

public class YuvRotation {
    /**
     * A pixel at row y, column x lands at row width-1-x, column height-1-y of an output frame that
     * is height bytes wide.
     */
    public static byte[] rotate270(byte[] srcDatas, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];

        int nYLen = imageWidth * imageHeight;
        int k = 0;

        for (int i = imageWidth - 1; i >= 0; i--) {
            int vi = imageHeight - 1;
            int vj = i * 2;
            int k1 = vi * imageWidth + vj;
            for (int j = 0; j < imageHeight; j++) {
                yuv[k] = srcDatas[k1 - j * imageWidth - i];
                ++k;
            }
        }

        //u,v
        for (int i = imageWidth - 1; i > 0; i -= 2) {
            // With an even width, i visits width-1, width-3 down to 1; the reads resolve to chroma
            // row height/2-1-j, columns i-1 then i.
            int vi = imageHeight / 2 - 1;
            int vj = i * 2;
            int k1 = vi * imageWidth + vj + nYLen;
            for (int j = 0; j < imageHeight / 2; j++) {
                int vui = j * imageWidth + i;

                yuv[k] = srcDatas[k1 - 2 - (vui - 1)];
                ++k;
                yuv[k] = srcDatas[k1 - vui];
                ++k;
            }
        }

        return yuv;
    }

    /**
     * Mirrors in place and returns the same array. All height*3/2 rows are reversed, the chroma
     * rows by V/U pair, so stride must equal the row length in bytes.
     */
    public static byte[] mirrorHorizontal(byte[] nv21_data, int stride, int height) {
        //在原数组上逐行左右镜像
        int nR;
        int i, j, k;
        int val;
        for (i = 0; i < (height * 3) / 2; i++) {
            nR = i * stride;
            // Luma moves byte by byte, chroma by V/U pair so each pair keeps its order.
            int unit = i < height ? 1 : 2;
            // For stride 4, a chroma row V0 U0 V1 U1 swaps only at j = 0, giving V1 U1 V0 U0.
            for (j = 0; j < stride / 2; j += unit) {
                k = nR + (stride - unit - j);
                for (int b = 0; b < unit; b++) {
                    val = nv21_data[nR + j + b];
                    nv21_data[nR + j + b] = nv21_data[k + b];
                    nv21_data[k + b] = (byte) val;
                }
            }
        }
        return nv21_data;
    }

    /**
     * 把YUV中心裁剪
     */
    public static byte[] cropCenter(byte[] input, int imageWidth, int imageHeight, int newImageHeight){

        byte[] yuv = new byte[imageWidth * newImageHeight * 3 / 2];

        int newImageWidth  = imageWidth;

        //Y裁剪
        int k = 0;
        // For 480 rows cropped to 360, isub is 60 and rows 60..419 are kept; newImageHeight must
        // not exceed imageHeight.
        int isub = (imageHeight - newImageHeight) / 2;
        int jsub = 0;
        for (int i=0; i<newImageHeight; i++){
            for (int j=0; j<newImageWidth; j++){
                yuv[k++] = input[(i+isub)*imageWidth + j + jsub];
            }
        }
        //UV裁剪
        for (int i = imageHeight + (isub/2); i < newImageHeight/2 + imageHeight + (isub/2); i++) {
            // Chroma rows are counted in full-width rows from row imageHeight, where luma ends;
            // for 480 to 360 they run 510..689, which are chroma rows 30..209 of 240.
            for (int j = 0; j < newImageWidth; j++) {
                yuv[k++] = input[(j + jsub) + i * imageWidth ];
            }
        }
        return yuv;
    }

    public static byte[] rotateClockwise(byte[] srcDatas, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];

        int nYLen = imageWidth * imageHeight;
        int k = 0;

        // For width 4, height 2 the luma comes out as source bytes 3,7,2,6,1,5,0,4 and the chroma
        // as 10,11,8,9.
        for (int j = imageWidth - 1; j >= 0; j--) {
            for (int i = 0; i < imageHeight; i++) {
                yuv[k++] = srcDatas[j + imageWidth * i];
            }
        }

        for (int i = imageWidth - 1; i > 0; i -= 2) {
            for (int j = 0; j < imageHeight / 2; j++) {
                yuv[k++] = srcDatas[nYLen + j * imageWidth + (i - 1)];
                yuv[k++] = srcDatas[nYLen + j * imageWidth + i];
            }
        }

        return yuv;
    }

    public static byte[] rotateCounterClockwise(byte[] srcData, int width, int height) {
        byte[] data = new byte[width * height * 3 / 2];

        int k = 0;

        for (int j = 0; j < width; j++) {
            for (int i = height - 1; i >= 0; i--) {
                data[k++] = srcData[width * i + j];
            }
        }

        // Chroma is filled backwards, so writing column j before j-1 still leaves each pair in
        // source order.
        k = width * height * 3 / 2 - 1;
        for (int j = width - 1; j > 0; j -= 2) {
            for (int i = 0; i < height / 2; i++) {
                data[k--] = srcData[width * height + i * width + j];
                data[k--] = srcData[width * height + i * width + (j - 1)];
            }
        }

        return data;
    }

    public static byte[] rotate180(byte[] srcData, int width, int height) {
        byte[] data = new byte[width * height * 3 / 2];

        int k = 0;

        for (int j = width * height - 1; j >= 0; j--) {
            data[k++] = srcData[j];
        }

        // Pairs are taken from the end with each pair's bytes kept in order: for width 4, height 2
        // the chroma becomes 10,11,8,9.
        for (int j = width * height * 3 / 2 - 1; j >= width * height; j -= 2) {
            data[k++] = srcData[j - 1];
            data[k++] = srcData[j];
        }

        return data;
    }
}
