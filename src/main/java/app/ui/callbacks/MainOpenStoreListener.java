/*
 * Dialog button handler that opens the store screen from the main activity. The which argument is
 * ignored, so any button that uses this listener opens the store.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.StoreActivity;

public final class MainOpenStoreListener implements DialogInterface.OnClickListener
{
	public final MainActivity2 activity;

	public MainOpenStoreListener(MainActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		activity.startActivity(new Intent(activity, StoreActivity.class));
	}
}
