/*
 * Opens a fixed web address with an ACTION_VIEW intent and lets the system pick the app; if no app
 * can handle it, startActivity throws ActivityNotFoundException, which is not caught here.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.at.prironor.activity.InformationActivity;

/**
 * ON_CLICK For InformationActivity.
 */
public final class TwitterLinkClickListener implements View.OnClickListener
{
	public final InformationActivity activity;

	public TwitterLinkClickListener(InformationActivity activity)
	{
		this.activity = activity;
	}

	@Override // View.OnClickListener
	public final void onClick(@SuppressWarnings("unused") View v)
	{
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse("http://twitter.com/example_account"));
		activity.startActivity(myIntent);
	}
}
