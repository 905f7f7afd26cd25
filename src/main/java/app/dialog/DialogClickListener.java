/*
 * Callback that receives both the dialog and the view that was clicked.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

public interface DialogClickListener {
    void onClick(Dialog dlg, View v);
}
