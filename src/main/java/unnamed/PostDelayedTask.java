package unnamed;

import com.tordetor.NOAANow.R;
import com.tordetor.NOAANow.TitleRecyclerViewAdapter;
import com.tordetor.NOAANow.TitleView;

/**
 * Runs on the title screen's thread. Kind 0 shows changed purchases: the menu's checks, and the
 * section list, which is chosen when the screen is created. Kinds 1 and 2 retry the billing
 * connection after a failed setup or a disconnect, while the screen lives.
 */
public final class PostDelayedTask implements Runnable {
    public final TitleView titleView;
    public final byte kind;

    public PostDelayedTask(TitleView titleView, byte kind) {
        this.titleView = titleView;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind != 0) {
            // A retry does nothing once the title screen is destroyed.
            if (this.titleView.isDestroyed()) {
                return;
            }
            this.titleView.billingRetryPending = false;
            this.titleView.connectBillingClient();
            return;
        }
        this.titleView.invalidateOptionsMenu();
        final TitleRecyclerViewAdapter shown = this.titleView.sectionAdapter;
        if (shows(shown, R.string.global_tropics) != this.titleView.stormsUnlocked
                || shows(shown, R.string.ocean_conds) != this.titleView.oceanUnlocked
                || shows(shown, R.string.nasa_imagery) != this.titleView.nasaUnlocked) {
            this.titleView.recreate();
        }
    }

    private static boolean shows(TitleRecyclerViewAdapter list, int id) {
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getItemResourceID(i) == id) {
                return true;
            }
        }
        return false;
    }
}
