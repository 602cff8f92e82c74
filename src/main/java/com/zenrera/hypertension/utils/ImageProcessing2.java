/*
 * Converts an NV21 frame to RGB pixel by pixel in integer arithmetic and returns the average of
 * one channel chosen by type: 1 red, 2 blue, 3 green, anything else 0. The average divides the
 * channel sum by width times height, so both must be non-zero.
 */
package com.zenrera.hypertension.utils;

public abstract class ImageProcessing2 {

    private static int decodeYUV420SPtoRedBlueGreenSum(byte[] data, int width, int height, int type) {
        if (data == null) return 0;
        final int frameSize = width * height;
        int redSum = 0;
        int blueSum = 0;
        int greenSum = 0;

        for (int j = 0, yp = 0; j < height; j++) {
            // The Y plane comes first (width*height bytes), then interleaved V,U bytes at half
            // resolution, so rows j and j+1 share chroma row j>>1 and each V,U pair serves two
            // adjacent pixels.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & data[yp]) - 16;
                if (y < 0) y = 0;
                if ((i & 1) == 0) {
                    // Check bounds for uvp before accessing it
                    if (uvp + 1 < data.length) {
                        v = (0xff & data[uvp++]) - 128;
                        u = (0xff & data[uvp++]) - 128;
                    }
                }

                // Coefficients are scaled by 1024: a Y byte of 126 with neutral chroma gives
                // y=110, 1192*110=131120, and after the shifts each channel becomes
                // 131120>>10=128.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);

                int argbValue = (0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff));
                redSum += (argbValue >> 16) & 0xff;
                greenSum += (argbValue >> 8) & 0xff;
                blueSum += argbValue & 0xff;
            }
        }

        // 1 = red, 2 = blue, 3 = green
        switch (type) {
            case 1: return redSum;
            case 2: return blueSum;
            case 3: return greenSum;
            default: return 0;
        }
    }

    public static int decodeYUV420SPtoRedBlueGreenAvg(byte[] data, int image_width, int image_height, int type) {
        if (data == null) return 0;
        int sum = decodeYUV420SPtoRedBlueGreenSum(data, image_width, image_height, type);
        return sum / (image_width * image_height);
    }



}
