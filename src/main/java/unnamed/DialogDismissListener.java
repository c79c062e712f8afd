/*
 * Dismisses whichever dialog it is attached to, for any button; onClick reads neither kind nor
 * which.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Closes the dialog whose button was pressed.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {

    public final byte kind;

    public DialogDismissListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
