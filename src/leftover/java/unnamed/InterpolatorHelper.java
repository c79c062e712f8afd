package unnamed;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public abstract class InterpolatorHelper {
    static {
        new LinearInterpolator();
        new CubicBezierInterpolator(CubicBezierInterpolator.STANDARD);
        new CubicBezierInterpolator(CubicBezierInterpolator.EMPHASIZED);
        new CubicBezierInterpolator(CubicBezierInterpolator.DECELERATE);
        new DecelerateInterpolator();
    }

    /**
     * Maps value from [fromStart, fromEnd] onto [start, end], clamped at both ends. lerp(0, 100, 10,
     * 20, 15) is 50. fromStart equal to fromEnd never divides, because an earlier branch returns
     * first.
     */
    public static float lerp(float start, float end, float fromStart, float fromEnd, float value) {
        if (value <= fromStart) {
            return start;
        }
        return value >= fromEnd ? end : ((end - start) * ((value - fromStart) / (fromEnd - fromStart))) + start;
    }
}
