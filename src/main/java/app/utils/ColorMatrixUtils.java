/*
 * Composes brightness, contrast and saturation adjustments onto an Android ColorMatrix, each
 * clamped to -100..100 and skipped at 0. Every method post-concatenates a new 4x5 matrix, so each
 * adjustment applies after whatever the matrix already holds and successive calls stack in the
 * order made.
 */
package app.utils;

import android.graphics.ColorMatrix;

public class ColorMatrixUtils {
    /**
     * Curve for positive contrast, indexed directly by the clamped contrast value.
     */
    private static double[] curveTable = new double[]{0.0d, 0.01d, 0.02d, 0.04d, 0.05d, 0.06d, 0.07d, 0.08d, 0.1d, 0.11d, 0.12d, 0.14d, 0.15d, 0.16d, 0.17d, 0.18d, 0.2d, 0.21d, 0.22d, 0.24d, 0.25d, 0.27d, 0.28d, 0.3d, 0.32d, 0.34d, 0.36d, 0.38d, 0.4d, 0.42d, 0.44d, 0.46d, 0.48d, 0.5d, 0.53d, 0.56d, 0.59d, 0.62d, 0.65d, 0.68d, 0.71d, 0.74d, 0.77d, 0.8d, 0.83d, 0.86d, 0.89d, 0.92d, 0.95d, 0.98d, 1.0d, 1.06d, 1.12d, 1.18d, 1.24d, 1.3d, 1.36d, 1.42d, 1.48d, 1.54d, 1.6d, 1.66d, 1.72d, 1.78d, 1.84d, 1.9d, 1.96d, 2.0d, 2.12d, 2.25d, 2.37d, 2.5d, 2.62d, 2.75d, 2.87d, 3.0d, 3.2d, 3.4d, 3.6d, 3.8d, 4.0d, 4.3d, 4.7d, 4.9d, 5.0d, 5.5d, 6.0d, 6.5d, 6.8d, 7.0d, 7.3d, 7.5d, 7.8d, 8.0d, 8.4d, 8.7d, 9.0d, 9.4d, 9.6d, 9.8d, 10.0d};

    public static void applyBrightness(ColorMatrix cm, float brightness) {
        brightness = clamp(brightness, 100.0f);
        if (brightness != 0.0f) {
            // Adds the brightness to the red, green and blue offsets and leaves alpha alone, so 30
            // lifts every color channel by 30.
            cm.postConcat(new ColorMatrix(new float[]{1.0f, 0.0f, 0.0f, 0.0f, brightness, 0.0f, 1.0f, 0.0f, 0.0f, brightness, 0.0f, 0.0f, 1.0f, 0.0f, brightness, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f}));
        }
    }

    public static void applyContrast(ColorMatrix cm, int contrast) {
        contrast = (int) clamp(contrast, 100.0f);
        if (contrast != 0) {
            float x;
            if (contrast < 0) {
                // Negative contrast maps linearly, so -50 gives x = -0.5.
                x = contrast / 100.0f;
            } else {
                float fraction = (float) (contrast % 1);
                if (fraction == 0.0f) {
                    x = (float) curveTable[contrast];
                } else {
                    // interpolate between neighbouring table entries
                    x = (((float) curveTable[contrast << 0]) * (1.0f - fraction)) + (((float) curveTable[(contrast << 0) + 1]) * fraction);
                }
            }
            // Turns x into a per-channel scale of x/127 about the middle of the range: for x =
            // -0.5 this gives 63.5, so the scale is 0.5 with an offset of (127 - 63.5) * 0.5 =
            // 31.75, pulling values toward the middle.
            x = (x * 127.0f) + 127.0f;
            cm.postConcat(new ColorMatrix(new float[]{x / 127.0f, 0.0f, 0.0f, 0.0f, (127.0f - x) * 0.5f, 0.0f, x / 127.0f, 0.0f, 0.0f, (127.0f - x) * 0.5f, 0.0f, 0.0f, x / 127.0f, 0.0f, (127.0f - x) * 0.5f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f}));
        }
    }

    public static void applySaturation(ColorMatrix cm, float saturation) {
        saturation = clamp(saturation, 100.0f);
        if (saturation != 0.0f) {
            // Positive saturation is tripled before scaling, so 50 gives value 2.5, while -100
            // gives 0.
            float value = saturation > 0.0f ? saturation * 3.0f : saturation;
            value = (value / 100.0f) + 1.0f;
            float i = 1.0f - value;
            float rval = 0.3086f * i;
            float gval = 0.6094f * i;
            float bval = i * 0.082f;
            // Each output channel mixes all three inputs with fixed weights, plus value on its own
            // channel; at value 0 the three rows are equal, so every channel gets the same
            // weighted sum and the image turns gray.
            cm.postConcat(new ColorMatrix(new float[]{rval + value, gval, bval, 0.0f, 0.0f, rval, gval + value, bval, 0.0f, 0.0f, rval, gval, bval + value, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f}));
        }
    }

    protected static float clamp(float value, float limit) {
        // Limits to [-limit, limit]: clamp(150, 100) is 100 and clamp(-130, 100) is -100.
        return Math.min(limit, Math.max(-limit, value));
    }
}
