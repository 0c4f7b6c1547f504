package app.util;

public final class MathUtils {

    /**
     * Limits the input value between [0;100]
     *
     * @param value
     * @return clamped value
     */
    public static float clamp(float value) {
        return value > 100f ? 100f : (value < 0f ? 0f : value);
    }

    /**
     * Computes a percentage for the input value
     *
     * @param value value
     * @param max maximum value
     * @return percent between [0;100]
     */
    public static float percent(int value, int max) {
        if (max == 0) {
            throw new ArithmeticException("/ by zero");
        }
        // Float division avoids integer truncation. For example, 1 of 3 gives about 33.33, 5 of 4
        // gives 125 clamped to 100, and a negative ratio gives 0.
        return clamp((float) value / max * 100.0f);
    }
}
