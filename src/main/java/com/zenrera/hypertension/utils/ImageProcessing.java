package com.zenrera.hypertension.utils;

/**
 * Static helpers only; being abstract just prevents instances.
 */
public abstract class ImageProcessing {



    /**
     * Sums the red component of every pixel of a YUV420 NV21 frame.
     *
     * @param data byte array on YUV420 NV21 format.
     * @param width pixels width
     * @param height pixels height
     * @return the sum of the red values of all pixels.
     */
    private static int decodeYUV420SPtoRedSum(byte[] data, int width, int height) {
        if (data == null) return 0;
        // data must hold at least width*height*3/2 bytes: the Y plane, then interleaved V/U pairs.
        // Shorter arrays throw ArrayIndexOutOfBoundsException.
        final int frameSize = width * height;

        int sum = 0;
        for (int j = 0, yp = 0; j < height; j++) {
            // Two Y rows share one chroma row, so row j reads chroma row j>>1.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & data[yp]) - 16;
                if (y < 0) y = 0;
                // Each V/U pair covers two horizontal pixels, so it is read only on even columns.
                if ((i & 1) == 0) {
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }

                // Fixed point scaled by 1024. Example: y=219, v=0 gives r=261048, and 261048>>10 =
                // 254.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                // 262143 is 2^18-1, which keeps each channel within 8 bits after the shift by 10.
                r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);

                // Pack into an ARGB integer
                int argbValue = (0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff));

                sum += (argbValue >> 16) & 0xff;  // Extract the red component from ARGB integer

            }
        }
        return sum;
    }




    public static int decodeYUV420SPtoRedAvg(byte[] data, int image_width, int image_height) {
        if (data == null) return 0;
        int sum = decodeYUV420SPtoRedSum(data, image_width, image_height);
        // Integer division truncates. A zero width or height throws ArithmeticException. The int
        // sum holds about 8.4 million pixels at red 255 before overflowing.
        return sum / (image_width * image_height);
    }



}
