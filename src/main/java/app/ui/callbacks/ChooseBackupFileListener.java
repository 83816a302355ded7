/*
 * Click handler that opens the storage access framework's create-document picker, so the user can
 * choose where a backup file is written.
 */
package app.ui.callbacks;

import android.util.Log;
import android.view.View;

import app.mapdb.WorkspaceFiles;

import java.util.Date;

public final class ChooseBackupFileListener implements View.OnClickListener
{
	public final BackupRestoreFragment activity;

	public ChooseBackupFileListener(BackupRestoreFragment activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		Log.i(activity.getClass().getName(), "onChooseFileButtonClicked");
		Log.i(activity.getClass().getName(), "SAF");
		// Request code 1 lets the fragment recognize this result when the picker returns. The
		// suggested name is backup_, then the fragment's formatted current date, then .ewk.
		activity.startActivityForResult(WorkspaceFiles.createDocumentIntent("application/octet-stream",
				"backup_" + activity.dateFormat.format(new Date()) + ".ewk"), 1);
	}
}
