/*
 * When the popup is dismissed, detaches the stored layout listener from the anchor view's
 * ViewTreeObserver, so it no longer fires for a closed popup.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class PopupDismissListener2 implements PopupWindow.OnDismissListener {
    public final LayoutChangeListener layoutListener;
    public final PopupController owner;

    public PopupDismissListener2(PopupController popupController, LayoutChangeListener layoutChangeListener) {
        this.owner = popupController;
        this.layoutListener = layoutChangeListener;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        ViewTreeObserver viewTreeObserver = this.owner.anchorView.getViewTreeObserver();
        // The observer is checked for null before removal; removeGlobalOnLayoutListener is the
        // older name of removeOnGlobalLayoutListener.
        if (viewTreeObserver != null) {
            viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }
}
