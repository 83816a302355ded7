/*
 * Binds one directory to a click: tapping the view asks the treks activity to navigate into that
 * directory, so each clicked view needs its own instance carrying its directory.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.TreksActivity;

import java.io.File;

public final class TreksDirectoryClickListener implements View.OnClickListener {
   public final TreksActivity activity;
   public final File directory;

   @Override
   public final void onClick(View view) {
      this.activity.navigateTo(this.directory);
   }

   public TreksDirectoryClickListener(TreksActivity activity, File directory) {
      this.activity = activity;
      this.directory = directory;
   }
}
