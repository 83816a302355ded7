/*
 * Shows a local HTML page from the app's assets in a WebView with JavaScript enabled, titled from
 * the intent extras or else from the page's own title. A shim view covers the page from each page
 * start and fades out once it finishes. URLs starting with "http" are handed to another app
 * through an ACTION_VIEW intent while others load in place, and back presses walk the WebView
 * history before closing. The current URL is kept in the saved instance state and reloaded after
 * recreation.
 */
package com.at.prironor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.at.prironor.R;

import shared.utils.CommonUtils;

import app.ui.callbacks.BaseActivity;

public class WebViewActivity extends BaseActivity {

//	------------------------------------------------------------------------------------------------------
//	Ui members
//	------------------------------------------------------------------------------------------------------

	public WebView webView;
	public View loadingShimView;


//	------------------------------------------------------------------------------------------------------
//	Init & Activity management
//	------------------------------------------------------------------------------------------------------

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set UI
		setContentView(R.layout.activity_webview);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Both extras may be absent: a null title is replaced once the page finishes, and a null
		// file loads nothing.
		final String title = getIntent().getStringExtra("EXTRA_TITLE");
		final String htmlFile = getIntent().getStringExtra("EXTRA_HTML_FILE");
		setTitle(title);

		// Init webview
		webView = findViewById(R.id.webview);
		loadingShimView = findViewById(R.id.loadingShimView);
		webView.setWebChromeClient(
				new WebChromeClient() {
					@Override
					public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
						// Page console output goes to logcat as message, line and source.
						Log.d("WebViewActivity",
								String.format("%s @ %d: %s", consoleMessage.message(),
										consoleMessage.lineNumber(),
										consoleMessage.sourceId()));
						// Returning true marks the message as handled by this client.
						return true;
					}
				});

		webView.setWebViewClient(
				new WebViewClient() {
					// Hide loading view once page is fully loaded
					@Override
					public void onPageFinished(final WebView view, final String url) {
						// Only pages opened without a title extra take the document title.
						if ((title == null) || (title.isEmpty())) {
							setTitle(view.getTitle());
						}
						// Fades from opaque to transparent over 500 ms, then hides the shim so it
						// no longer covers the page.
						final Animation anim = new AlphaAnimation(1.0f, 0.0f);
						anim.setDuration(500);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(final Animation animation) {
								loadingShimView.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(final Animation animation) {
								// Nothing to do
							}

							@Override
							public void onAnimationEnd(final Animation animation) {
								loadingShimView.setVisibility(View.GONE);
								loadingShimView.clearAnimation();
							}
						});
						loadingShimView.startAnimation(anim);
					}

					// Show loading view while page is loading
					@Override
					public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
						// Make the loading view visible
						loadingShimView.setVisibility(View.VISIBLE);
					}

					@Override
					public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
						Log.i("WebViewActivity", "shouldOverrideUrlLoading " + url);
						// Matches both http and https; returning true stops the WebView from
						// loading the URL itself.
						if (url != null && url.startsWith("http")) {
							final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							view.getContext().startActivity(intent);
							return true;
						}
						// Returning false lets the WebView load the URL itself, such as another
						// asset page.
						return false;
					}
				});

		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		if (htmlFile != null) {
			// Prefer the localized page if it exists in the assets
			String useHtmlFile = htmlFile.replace("pages", "pages-" + CommonUtils.currentLanguage());
			if (!CommonUtils.assetExists(this, useHtmlFile)) {
				// Falls back to the path as given when the CommonUtils.assetExists check fails.
				useHtmlFile = htmlFile;
			}
			// Assets are reached through the android_asset file URL prefix.
			webView.loadUrl("file:///android_asset/" + useHtmlFile);
		}
	}


	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Saves whatever page is showing, which may differ from the starting file after link
		// navigation.
		outState.putString("STATE_URL", webView.getUrl());
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate has loaded the start page, so the saved URL replaces it.
		webView.loadUrl(savedInstanceState.getString("STATE_URL"));
	}


	@Override
	public void onBackPressed() {
		// Steps back in page history first and closes only when none is left; the toolbar up arrow
		// below does the same.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
