/*
 * Builds the app information screen and offers a way to email support. onCreate sets a toolbar
 * with an up arrow and shows the version label only when both the version name and the version
 * code can be read. It then gives each button and chip its own listener object, each built with
 * this activity. onOptionsItemSelected closes the screen when the up arrow is pressed.
 * sendContactSupportEmail builds a mailto intent that carries a subject and the app and device
 * details, and shows a toast instead when no app can handle it.
 */
package com.at.prironor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.at.prironor.R;

import app.map.tile.AppUtils;
import app.ui.callbacks.FacebookOpenClickListener;
import app.ui.callbacks.InfoButtonClickListener;
import app.ui.callbacks.InformationMarketClickListener;
import app.ui.callbacks.InformationRetryListener;
import app.ui.callbacks.InstagramOpenClickListener;
import app.ui.callbacks.LegalNoticeClickListener;
import app.ui.callbacks.ThanksPageClickListener;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.TwitterLinkClickListener;
import app.ui.callbacks.UserManualClickListener;
import app.ui.callbacks.YoutubeClickListener;

/**
 * App's information page.
 */
public class InformationActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// The null check covers layouts or themes that install no action bar; without it this call
		// would throw a NullPointerException.
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		/* App version text view */
		final TextView appVersionTextView = findViewById(R.id.appVersionTextView);
		// The name and the code are looked up separately for this package, and either one may come
		// back null.
		final String appVersionString = AppUtils.getVersionName(this, getPackageName());
		final Integer buildNumber = AppUtils.getVersionCode(this, getPackageName());
		// When either value is null, the whole label is hidden so it never shows "null".
		if (appVersionString != null && buildNumber != null) {
			// Every "$1" in the string resource is replaced, so a version name of 1.2.3 with code
			// 45 shows as "1.2.3 (45)".
			appVersionTextView.setText(getString(R.string.information_activity_app_version_textview)
											   .replace("$1", appVersionString + " (" + buildNumber + ")"));
		} else
			appVersionTextView.setVisibility(View.GONE);

		/* Make button click actions */
		findViewById(R.id.rateChip).setOnClickListener(new InformationMarketClickListener(this));
		findViewById(R.id.contactSupportChip).setOnClickListener(new InfoButtonClickListener(this));
		findViewById(R.id.facebookButton).setOnClickListener(new FacebookOpenClickListener(this));
		findViewById(R.id.twitterButton).setOnClickListener(new TwitterLinkClickListener(this));
		findViewById(R.id.instagramButton).setOnClickListener(new InstagramOpenClickListener(this));
		findViewById(R.id.youtubeButton).setOnClickListener(new YoutubeClickListener(this));
		findViewById(R.id.userManualButton).setOnClickListener(new UserManualClickListener(this));
		findViewById(R.id.contactSupportButton).setOnClickListener(new InformationRetryListener(this));
		findViewById(R.id.creditsButton).setOnClickListener(new LegalNoticeClickListener(this));
		findViewById(R.id.thanksButton).setOnClickListener(new ThanksPageClickListener(this));
	}

	/**
	 * Responds to activity's back button being clicked.
	 *
	 * @param item Clicked item.
	 *
	 * @return Indicate whether the item click was handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// This is the up arrow enabled in onCreate.
			case android.R.id.home:
			{
				/* Activity's back button was clicked */
				finish();
				// Returning true marks the item as handled, so the base class does not also
				// process it.
				return true;
			}
		}
		// All other items go to the base class.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens an e-mail client to contact support, or shows a toast if none is available.
	 */
	public final void sendContactSupportEmail()
	{
		// ACTION_SENDTO with a bare "mailto:" URI resolves only to apps that handle mailto links,
		// so the chooser lists email clients rather than every share target.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:"));
		String[] recipients = {"support@mail.example"};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.information_activity_contact_support_mail_subject));
		// The blank lines and the dashed separator leave room at the top for the user's message,
		// with the app and device details below it.
		emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n-------------------------------\n" + AppUtils.getAppAndDeviceInfo(this)
);

		// resolveActivity returns null when no installed app handles the intent; startActivity
		// would throw ActivityNotFoundException in that case, so a toast is shown instead.
		if (emailIntent.resolveActivity(getPackageManager()) != null)
			startActivity(Intent.createChooser(emailIntent, getString(R.string.information_activity_contact_support_intent_chooser_title)));
		else
			Toast.makeText(this, R.string.information_activity_contact_support_no_activity_found_toast, Toast.LENGTH_LONG)
					.show();
	}
}
