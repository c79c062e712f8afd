/*
 * Each constructor only passes its arguments to the matching BaseLayoutParams constructor, so
 * sizes and attributes come from the superclass and behavior is the only added state.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout params that can carry a scroll behavior. behavior stays null until assigned.
 */
public final class ScrollLayoutParams extends BaseLayoutParams {
    public ScrollBehavior behavior;

    public ScrollLayoutParams(int width, int height) {
        super(width, height);
    }

    public ScrollLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Java picks the MarginLayoutParams overload below when the argument's static type has
     * margins.
     */
    public ScrollLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public ScrollLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }
}
