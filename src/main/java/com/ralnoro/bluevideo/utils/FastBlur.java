package com.ralnoro.bluevideo.utils;

/**
 * Box blur over ARGB pixel arrays. Each pass blurs the rows of a width x height image and writes
 * the result transposed (out is height x width), so calling it again with width and height
 * swapped blurs the other axis and turns the image back.
 */
public class FastBlur {

    /**
     * A box blur of radius (int) radius along each row; edges repeat the border pixel.
     */
    public static void blur(int[] in, int[] out, int width, int height, float radius) {
        int r = (int) radius;
        int window = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0;
            int red = 0;
            int g = 0;
            int b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + clamp(i, width)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[row + clamp(x - r, width)];
                int entering = in[row + clamp(x + r + 1, width)];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    /**
     * The fractional part of radius as a blur along each row: each pixel weighs 1 and its two
     * neighbours weigh the fraction.
     */
    public static void blurFractional(int[] in, int[] out, int width, int height, float radius) {
        float f = radius - (int) radius;
        float scale = 1f / (1f + 2f * f);
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int left = in[row + clamp(x - 1, width)];
                int mid = in[row + x];
                int right = in[row + clamp(x + 1, width)];
                int a = mix(left >>> 24, mid >>> 24, right >>> 24, f, scale);
                int red = mix((left >> 16) & 0xff, (mid >> 16) & 0xff, (right >> 16) & 0xff, f, scale);
                int g = mix((left >> 8) & 0xff, (mid >> 8) & 0xff, (right >> 8) & 0xff, f, scale);
                int b = mix(left & 0xff, mid & 0xff, right & 0xff, f, scale);
                out[x * height + y] = (a << 24) | (red << 16) | (g << 8) | b;
            }
        }
    }

    private static int mix(int left, int mid, int right, float f, float scale) {
        int v = (int) ((mid + f * (left + right)) * scale + 0.5f);
        return v > 255 ? 255 : v;
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
