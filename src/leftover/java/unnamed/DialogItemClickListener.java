/*
 * Handles a tap on an alert dialog's list row by passing the row position and the held dialog to
 * the click listener stored in the dialog parameters. It then dismisses that dialog unless those
 * parameters set keepOpen.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final DialogHolder dialog;
    public final AlertDialogParams owner;

    public DialogItemClickListener(AlertDialogParams alertDialogParams, DialogHolder dialogHolder) {
        this.owner = alertDialogParams;
        this.dialog = dialogHolder;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        AlertDialogParams alertDialogParams = this.owner;
        DialogInterface.OnClickListener clickListener = alertDialogParams.clickListener;
        clickListener.onClick(this.dialog.dialog, position);
        // Dismissal comes after the listener call, so the listener still runs against an open
        // dialog.
        if (alertDialogParams.keepOpen) {
            return;
        }
        this.dialog.dialog.dismiss();
    }
}
