/*
 * Click listener that only dismisses the dialog it belongs to, whichever button was pressed.
 */
package app.map.ui;

import android.content.DialogInterface;

/**
 * Dismisses the clicked dialog
 */
public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
  /**
   * Holds no state, so this single instance can be shared by any number of dialogs.
   */
  public static final DismissDialogClickListener instance = new DismissDialogClickListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
