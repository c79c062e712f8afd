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
     * Maps f5 from [f3, f4] onto [f, f2], clamped at both ends. lerp(0, 100, 10, 20, 15) is 50. f3
     * equal to f4 never divides, because an earlier branch returns first.
     */
    public static float lerp(float f, float f2, float f3, float f4, float f5) {
        if (f5 <= f3) {
            return f;
        }
        return f5 >= f4 ? f2 : ((f2 - f) * ((f5 - f3) / (f4 - f3))) + f;
    }
}
