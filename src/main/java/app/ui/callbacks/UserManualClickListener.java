/*
 * Opens WebViewActivity with EXTRA_HTML_FILE set to a fixed relative path of the user manual index
 * page, leaving WebViewActivity to resolve that path; the intent is explicit, so only that
 * activity class receives it.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.InformationActivity;
import com.at.prironor.activity.WebViewActivity;

/**
 * ON_CLICK For InformationActivity.
 */
public final class UserManualClickListener implements View.OnClickListener
{
	public final InformationActivity activity;

	public UserManualClickListener(InformationActivity activity)
	{
		this.activity = activity;
	}

	@Override // View.OnClickListener
	public final void onClick(@SuppressWarnings("unused") View view)
	{
		Intent myIntent = new Intent(activity, WebViewActivity.class);
		myIntent.putExtra("EXTRA_HTML_FILE", "html/pages/user-manual-index.html");
		activity.startActivity(myIntent);
	}
}
