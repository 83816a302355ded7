/*
 * Converts the GPX data behind the activity's launch intent URI into a file on a background
 * thread, then loads that file into the map on the UI thread. doInBackground returns any exception
 * instead of throwing it, so onPostExecute can branch on null. The progress dialog passed as
 * listener is dismissed first in both outcomes.
 */
package app.ui.callbacks;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import app.prironor.api.KmzImporter;
import app.trek.dialog.MessageDialogFragment;
import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

import java.io.File;
import java.net.URL;

/**
 * ASYNC_TASK For MainActivity2.
 */
public final class GpxImportTask extends AsyncTask<Void, Void, Exception>
{
	public final MainActivity2 activity;
	public final File file;
	public final MessageDialogFragment listener;

	public GpxImportTask(MainActivity2 activity, File file, MessageDialogFragment listener)
	{
		super();

		this.activity = activity;
		this.file = file;
		this.listener = listener;
	}

	@Override // AsyncTask
	public Exception doInBackground(Void... params)
	{
		Uri uri = activity.getIntent().getData();
		Exception error = null;

		try
		{
			// A null URI becomes the text "null" through String.valueOf, which new URL rejects, so
			// that case also ends in the catch block.
			KmzImporter.gpxToKmz(new URL(String.valueOf(uri)).openStream(), file);
		}
		catch (Exception e)
		{
			error = e;
		}

		return error;
	}

	@Override // AsyncTask
	public void onPostExecute(Exception error)
	{
		listener.dismiss();

		if (error == null)
		{
			activity.getMapDelegate().loadKmlFile(file, true);
		}
		else
		{
			Toast.makeText(activity, R.string.main_activity_gpx_file_handling_import_and_convert_trek_error, Toast.LENGTH_LONG).show();
			// On failure only the toast and the stack trace result; the half-written file, if any,
			// is left as it is.
			error.printStackTrace();
		}
	}
}
