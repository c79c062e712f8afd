/*
 * Handles a pick in a band or instrument popup. Kind 3 treats the target as a GOESView and any
 * other kind as a SatelliteView. Without the satelliteImagery flag, the pick only shows a warning
 * dialog, and none while the screen is destroyed; nothing is stored or reloaded. With the flag,
 * the item's condensed title becomes the instrument, the loop or name list reloads, and the code
 * is saved to the PrefsFile preferences.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.tordetor.NOAANow.GOESView;
import com.tordetor.NOAANow.R;
import com.tordetor.NOAANow.SatelliteView;

/**
 * The item-click listener of the band and instrument popups: saves the picked code and reloads the
 * loop, or, without the SATELLITEIMAGERY purchase, only warns.
 */
public final class PopupDismissListener implements PopupMenu.OnMenuItemClickListener {

    public final byte kind;
    /**
     * Kept as Object and cast by kind when clicked, so the kind must match the activity's class or
     * the cast throws.
     */
    public final Object target;

    public PopupDismissListener(Activity target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (kind) {
            case 3:
                GOESView goesView = (GOESView) target;
                // A destroyed screen gets no dialog; either way the pick is dropped unchecked.
                if (!goesView.satelliteImagery) {
                    if (!goesView.isDestroyed()) {
                        AlertDialog create = new AlertDialog.Builder(goesView).setMessage(R.string.sat_no_imagery_warning).setPositiveButton(R.string.dialog_positive, null).create();
                        create.show();
                        break;
                    }
                    break;
                } else {
                    SharedPreferences.Editor edit = goesView.getSharedPreferences("PrefsFile", 0).edit();
                    if (menuItem.isCheckable()) {
                        menuItem.setChecked(true);
                    }
                    // The field is set before the reload so the loop loads with the new
                    // instrument.
                    goesView.satelliteInstrument = menuItem.getTitleCondensed().toString();
                    // The loop reloads from where the screen loads it: the CDN, else the STAR page.
                    if (!goesView.cdnUrl.isEmpty()) {
                        goesView.loadCdnLoop();
                    } else if (!goesView.url.isEmpty()) {
                        goesView.loadSatelliteLoop();
                    }
                    edit.putString("GOES_INSTR", goesView.satelliteInstrument);
                    edit.apply();
                    break;
                }
            default:
                SatelliteView satelliteView = (SatelliteView) target;
                if (!satelliteView.satelliteImagery) {
                    if (!satelliteView.isDestroyed()) {
                        AlertDialog create2 = new AlertDialog.Builder(satelliteView).setMessage(R.string.sat_no_imagery_warning).setPositiveButton(R.string.dialog_positive, null).create();
                        create2.show();
                        break;
                    }
                } else {
                    if (menuItem.isCheckable()) {
                        menuItem.setChecked(true);
                    }
                    // Set before loadNameList runs, so the list reload sees the new instrument.
                    satelliteView.instrument = menuItem.getTitleCondensed().toString();
                    satelliteView.loadNameList();
                    SharedPreferences.Editor edit2 = satelliteView.getSharedPreferences("PrefsFile", 0).edit();
                    // The key follows the screen mode: meteo wins over himawari when both are set,
                    // and SAT_INSTR is used when neither is.
                    if (satelliteView.meteo) {
                        edit2.putString("METEO_INSTR", satelliteView.instrument);
                    } else if (satelliteView.himawari) {
                        edit2.putString("HIMAWARI_INSTR", satelliteView.instrument);
                    } else {
                        edit2.putString("SAT_INSTR", satelliteView.instrument);
                    }
                    edit2.apply();
                    break;
                }
                break;
        }
        // Every click is reported handled, including the warning-only ones.
        return true;
    }
}
