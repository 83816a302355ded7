/*
 * Fragment result listener that imports the file returned under the RESULT_FILE key into the treks
 * screen, passing an open stream and the file name.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.at.prironor.activity.TreksActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class ResultFileImporter implements FragmentResultListener {
  public final TreksActivity activity;
  
  public ResultFileImporter(TreksActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onFragmentResult(String requestKey, Bundle bundle) {
    TreksActivity activity = this.activity;
    Objects.requireNonNull(activity);
    // The file is opened here and closed in finally whether or not the import throws. A missing
    // file only prints a stack trace, and nothing is imported.
    File file = (File)bundle.getSerializable("RESULT_FILE");
    InputStream in = null;
    try {
      in = new FileInputStream(file);
      activity.importStream(in, file.getName());
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } finally {
      if (in != null)
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }  
    }
  }
}
