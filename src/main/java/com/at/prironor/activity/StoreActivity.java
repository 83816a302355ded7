/*
 * Shows the store screen for two billing products, the PRIRONOR_MAX subscription and
 * PRIRONOR_PLUS, and starts their purchase through the AdsConsentManager singleton. onCreate looks
 * up the views and binds the click listeners. onResume registers the activity as purchase and
 * connection listener and asks for a purchase query, and onPause removes both registrations, so
 * callbacks reach the screen only while it is resumed. updateProductDisplay reads product details
 * and subscription state from the manager and posts each view change through runOnUiThread,
 * because onConnected runs refresh work on a new Thread. Purchase outcomes arrive as listener
 * callbacks that open ChoiceDialogFragment dialogs, and each dialog's tag decides what its buttons
 * do.
 */
package com.at.prironor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.at.prironor.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.StoreSubscriptionRunnable;
import app.ui.callbacks.HideProgressRunnable2;
import app.ui.callbacks.ShowStoreContentRunnable;
import app.ui.callbacks.StoreMaxDialogClickListener;
import app.ui.callbacks.StoreRefreshRunnable;
import app.ui.callbacks.StoreSubscriptionUpdateRunnable;
import app.ui.callbacks.StoreSkuPriceUpdateRunnable;
import app.ui.callbacks.PrironorPlusDetailsClickListener;
import app.ui.callbacks.PrironorPlusPurchaseClickListener;
import app.ui.callbacks.StorePrironorMaxClickListener;
import app.ui.callbacks.StoreCloseClickListener;
import app.ui.callbacks.StoreOpenPluginsListener;
import app.ui.callbacks.StoreRefreshRunnable2;
import app.prironor.api.AdsConsentManager;
import app.mapdb.MapDatabase;
import app.mapdb.AppPreferences;
import app.map.tile.AppUtils;
import app.ui.dialog.choice.ChoiceDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StoreActivity extends BaseActivity implements
		AdsConsentManager.PurchaseListener,
		AdsConsentManager.ConnectionListener,
		ChoiceDialogFragment.ChoiceListener {

	// -----------------------------------------------------------------------------------------------------------------
	// Constants & nested definitions
	// -----------------------------------------------------------------------------------------------------------------

	public static final int INITIAL_STATE = 0;


	// -----------------------------------------------------------------------------------------------------------------
	// Instance members
	// -----------------------------------------------------------------------------------------------------------------

	public ProgressBar progressBar;
	public MaterialCardView messageContainer;
	public TextView errorMessageTextView;
	public LinearLayout productsContainer;
	public TextView prironorMaxDescriptionTextView;
	public TextView prironorMaxPriceTextView;
	public TextView prironorMaxActiveTextView;
	public TextView prironorMaxRenewingDateTextView;
	public Chip prironorMaxStopChip;
	public Chip prironorMaxSubscribeChip;
	public ViewGroup prironorPlusButtons;
	public TextView prironorPlusPriceTextView;
	public TextView prironorPlusPurchasedTextView;

	/**
	 * Built once in onCreate from localized pattern resources and the default locale; public like
	 * the view fields above, so objects handed this activity can reach them.
	 */
	public SimpleDateFormat dateFormat;
	public SimpleDateFormat timeFormat;


	// -----------------------------------------------------------------------------------------------------------------
	// Construction
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set UI
		setContentView(R.layout.activity_store);
		// The toolbar becomes the action bar; getSupportActionBar can still return null, hence the
		// check before enabling the up arrow handled in onOptionsItemSelected.
		setSupportActionBar(findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Views
		progressBar = findViewById(R.id.progressBar);
		messageContainer = findViewById(R.id.messageContainer);
		errorMessageTextView = findViewById(R.id.errorMessageTextView);
		productsContainer = findViewById(R.id.productsContainer);
		prironorMaxDescriptionTextView = findViewById(R.id.prironorMaxDescriptionTextView);
		prironorMaxPriceTextView = findViewById(R.id.prironorMaxPriceTextView);
		prironorMaxActiveTextView = findViewById(R.id.prironorMaxActiveTextView);
		prironorMaxRenewingDateTextView = findViewById(R.id.prironorMaxRenewingDateTextViewTextView);
		prironorMaxStopChip = findViewById(R.id.prironorMaxStopChip);
		prironorMaxSubscribeChip = findViewById(R.id.prironorMaxSubscribeChip);
		prironorPlusButtons = findViewById(R.id.prironorPlusButtons);
		prironorPlusPriceTextView = findViewById(R.id.prironorPlusPriceTextView);
		prironorPlusPurchasedTextView = findViewById(R.id.prironorPlusPurchasedTextView);

		// Bind click listeners
		prironorMaxStopChip.setOnClickListener(new StoreMaxDialogClickListener(this));
		prironorMaxSubscribeChip.setOnClickListener(new StoreCloseClickListener(this));
		findViewById(R.id.prironorMaxMoreInfoChip).setOnClickListener(new StorePrironorMaxClickListener(this));
		findViewById(R.id.prironorPlusBuyChip).setOnClickListener(new PrironorPlusPurchaseClickListener(this));
		findViewById(R.id.prironorPlusMoreInfoChip).setOnClickListener(new PrironorPlusDetailsClickListener(this));
		findViewById(R.id.pluginsContainer).setOnClickListener(new StoreOpenPluginsListener(this));

		// Init date and time format
		dateFormat = new SimpleDateFormat(getString(R.string.common_date_format), Locale.getDefault());
		timeFormat = new SimpleDateFormat(getString(R.string.common_time_format_without_seconds), Locale.getDefault());
	}


	// -----------------------------------------------------------------------------------------------------------------
	// Activity
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public void onResume() {
		super.onResume();

		// Hide the message container
		messageContainer.setVisibility(View.GONE);

		// Register as listeners
		AdsConsentManager.getInstance(this).purchaseListeners.add(this);
		// These registrations pair with the removals in onPause; without those removals the
		// manager would keep calling back into a paused activity.
		AdsConsentManager.getInstance(this).addConnectionListener(this);

		// Update Products display
		AdsConsentManager.getInstance(this).queryPurchases(new StoreRefreshRunnable2(this));
	}


	@Override
	public void onPause() {
		super.onPause();

		// Unregister as listener
		AdsConsentManager.getInstance(this).purchaseListeners.remove(this);
		AdsConsentManager.getInstance(this).connectionListeners.remove(this);
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The up arrow closes the store; any other item goes to the base class, and only the home
		// case returns true here.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}


	// -----------------------------------------------------------------------------------------------------------------
	// Purchases display
	// -----------------------------------------------------------------------------------------------------------------



	public final void updateProductDisplay() {

		// Get the details of all products
		SkuDetails prironorMaxDetails = AdsConsentManager.getInstance(this).findSkuDetails(AdsConsentManager.Product.PRIRONOR_MAX);
		// Either lookup may return null when the manager has no details for that product, and that
		// product's section is then left untouched by this method.
		SkuDetails prironorPlusDetails = AdsConsentManager.getInstance(this).findSkuDetails(AdsConsentManager.Product.PRIRONOR_PLUS);

		// Update UI
		if (prironorMaxDetails != null) {
			// If prironorMax is active

			if (AdsConsentManager.getInstance(this).isSubscribed(AdsConsentManager.Product.PRIRONOR_MAX)) {
				// Stays null unless both the matching purchase and its subscription details are
				// found below.
				Date renewingDate = null;

				// Get the prironorMax subscription active purchase
				Purchase prironorMaxPurchase = null;
				// Asks the billing client directly for "subs" purchases and keeps the first one
				// whose SKU matches and whose purchase state equals 1.
				List<Purchase> purchases = AdsConsentManager.getInstance(this).billingClient.queryPurchases("subs").getPurchasesList();
				if (purchases != null) {
					for (Purchase purchase : purchases) {
						if (purchase.getSku().equals("ewalkmax.annually.v001") && purchase.getPurchaseState() == 1) {
							// The purchase is active
							prironorMaxPurchase = purchase;
							break;
						}
					}
				}

				// Get corresponding subscription details
				SkuDetails prironorMaxDetail = null;
				// Scans the manager's cached detail list for the same SKU, because the renewal
				// loop needs that entry's subscription period.
				List<SkuDetails> productDetails = AdsConsentManager.getInstance(this).skuDetailsList;
				for (SkuDetails detail : productDetails) {
					if (detail.getSku().equals("ewalkmax.annually.v001")) {
						prironorMaxDetail = detail;
						break;
					}
				}

				if ((prironorMaxPurchase != null) && (prironorMaxDetail != null)) {
					// The calendar starts at the original purchase time and is stepped forward, so
					// renewals are computed from that first purchase.
					Date purchaseDate = new Date(prironorMaxPurchase.getPurchaseTime());
					Calendar tempCal = Calendar.getInstance();
					tempCal.setTime(purchaseDate);

					// Calculate the next renewing date
					final Date now = new Date();
					// Adds one whole period per pass until the date is no longer before now.
					// Example with P1Y and a purchase 14 months ago: one pass gives 2 months ago,
					// still past; a second gives 10 months ahead, which ends the loop. A purchase
					// time not before now skips the loop and is returned as is.
					while (tempCal.getTime().before(now)) {
						String subscriptionPeriod = prironorMaxDetail.getSubscriptionPeriod();
						switch (subscriptionPeriod) {
							case "P1W":
								// A week is added as 168 hours rather than as a calendar field.
								tempCal.add(Calendar.HOUR, 24 * 7);
								break;

							case "P1M":
								tempCal.add(Calendar.MONTH, 1);
								break;

							case "P3M":
								tempCal.add(Calendar.MONTH, 3);
								break;

							case "P6M":
								tempCal.add(Calendar.MONTH, 6);
								break;

							case "P1Y":
								tempCal.add(Calendar.YEAR, 1);
								break;
						}
					}
					renewingDate = tempCal.getTime();
				}

				if (renewingDate != null) {
					// prironorMax is an active subscription and we have a renewing date
					final int messageID;
					// An auto-renewing subscription shows the date as a renewal date, otherwise as
					// the date access ends; the same computed date feeds both texts.
					if (AdsConsentManager.getInstance(this).isAutoRenewing(AdsConsentManager.Product.PRIRONOR_MAX)) {
						messageID = R.string.store_activity_prironor_max_renewing_date_textview;
					} else {
						messageID = R.string.store_activity_prironor_max_end_date_textview;
					}
					runOnUiThread(new StoreSubscriptionUpdateRunnable(this, messageID, renewingDate));

				} else {
					// prironorMax is an active subscription, but we do not have a renewing date
					runOnUiThread(new HideProgressRunnable2(this));
				}

			} else {
				// prironorMax is NOT active

				String duration = "";
				switch (prironorMaxDetails.getSubscriptionPeriod()) {
					case "P1W":
						duration = getString(R.string.store_activity_iap_subscription_period_p1w);
						break;

					case "P1M":
						duration = getString(R.string.store_activity_iap_subscription_period_p1m);
						break;

					case "P3M":
						duration = getString(R.string.store_activity_iap_subscription_period_p3m);
						break;

					case "P6M":
						duration = getString(R.string.store_activity_iap_subscription_period_p6m);
						break;

					case "P1Y":
						duration = getString(R.string.store_activity_iap_subscription_period_p1y);
						break;
				}

				// Joins the store's formatted price with the period text, for example getPrice
				// plus " / " plus the P1Y resource string.
				String price = prironorMaxDetails.getPrice()
						+ " / "
						+ duration;


				runOnUiThread(new StoreSubscriptionRunnable(this, price));
			}
		}

		// Handled separately from the subscription, so either section can update while the other's
		// details are null.
		if (prironorPlusDetails != null) {
			// If prironorPlus has been purchased
			if (AdsConsentManager.getInstance(this).isPlusPurchased()) {
				runOnUiThread(new ShowStoreContentRunnable(this));
			} else {
				runOnUiThread(new StoreSkuPriceUpdateRunnable(this, prironorPlusDetails));
			}
		}

	}



	// -----------------------------------------------------------------------------------------------------------------
	// Details and purchases
	// -----------------------------------------------------------------------------------------------------------------

	public final void purchase(final AdsConsentManager.Product productType) {
		// Errors from starting the flow surface as a dialog; the outcome of a started flow arrives
		// later through the PurchaseListener callbacks.
		try {
			AdsConsentManager.getInstance(this).launchPurchaseFlow(this, productType);

		} catch (final AdsConsentManager.BillingException e) {
			// Falls back to a fixed text so the "$1" placeholder below always gets a non-null
			// replacement.
			final String errorMessage = (e.getMessage() != null ? e.getMessage() : "Unknown error.");
			ChoiceDialogFragment.create(null,
					getString(R.string.store_activity_error_dialog_title_textview),
					getString(R.string.store_activity_error_dialog_message_textview).replace("$1", errorMessage),
					null,
					null,
					null,
					null)
					.showDialog(this);
			e.printStackTrace();
		}
	}

	public final void showPrironorMaxDetailsDialog() {
		// The fragment tag is what onPositiveClick switches on, so its positive button starts the
		// PRIRONOR_MAX purchase.
		ChoiceDialogFragment.newPositiveNegativeDialog(
				this,
				null,
				R.string.store_activity_prironor_max_details_dialog_title,
				R.string.store_activity_prironor_max_details_dialog_message,
				R.string.store_activity_prironor_max_details_dialog_positive_button,
				R.string.common_cancel)
				.show(getSupportFragmentManager(), "PRIRONOR_MAX_DETAILS_DIALOG");
	}


	// -----------------------------------------------------------------------------------------------------------------
	// ProductStateListener
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public void onConnected() {
		// Refresh work runs on a fresh background thread, which is why updateProductDisplay posts
		// its view changes with runOnUiThread.
		new Thread(new StoreRefreshRunnable(this)).start();
	}


	@Override
	public void onConnectionFailed(final String message) {
		// Views are changed directly here; the container stays visible until the next onResume
		// hides it.
		messageContainer.setVisibility(View.VISIBLE);
		errorMessageTextView.setText(getString(R.string.store_activity_error_message_textview).replace("$1", message));
	}


	// -----------------------------------------------------------------------------------------------------------------
	// PurchaseListener
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public void onProductPurchased(final AdsConsentManager.Product productType) {
		// Only an PRIRONOR_MAX purchase re-runs initMapSources.
		if (productType == AdsConsentManager.Product.PRIRONOR_MAX) {
			// Map sources are rebuilt only after a subscription purchase; a PRIRONOR_PLUS purchase
			// skips this.
			MapDatabase.getInstance(this).initMapSources(this);
		}

		// The review prompt appears only while neither flag is set; onNegativeClick sets the
		// stop-asking flag under this key.
		final boolean didUserRate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("USER_RATING.DID_USER_RATE", false);
		final boolean didUserAskToStopAsking = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("USER_RATING.DID_USER_ASK_TO_STOP_ASKING", false);
		if (!didUserRate && !didUserAskToStopAsking) {
			ChoiceDialogFragment.newPositiveNegativeNeutralDialog(
					this,
					null,
					R.string.store_activity_purchase_confirmation_dialog_title,
					R.string.store_activity_purchase_confirmation_dialog_message_asking_review,
					R.string.store_activity_purchase_confirmation_dialog_message_asking_review_positive_button,
					R.string.store_activity_purchase_confirmation_dialog_message_asking_review_negative_button,
					R.string.store_activity_purchase_confirmation_dialog_message_asking_review_neutral_button)
					.show(getSupportFragmentManager(), "PURCHASE_CONFIRMATION_ASKING_REVIEW_DIALOG");
		} else {
			ChoiceDialogFragment.newPositiveDialog(
					this,
					null,
					R.string.store_activity_purchase_confirmation_dialog_title,
					R.string.store_activity_purchase_confirmation_dialog_message,
					R.string.common_ok).showDialog(this);
		}
	}


	@Override
	public void onUserCanceled() {
		// A cancelled flow only informs the user; no product state is touched.
		ChoiceDialogFragment.newPositiveDialog(
				this,
				null,
				R.string.store_activity_purchase_cancelled_dialog_title,
				R.string.store_activity_purchase_cancelled_dialog_message,
				R.string.common_ok).showDialog(this);
	}


	@Override
	public void onPurchaseError() {
		// Shows a fixed message; the error gives no details to this callback.
		ChoiceDialogFragment.newPositiveDialog(
				this,
				null,
				R.string.store_activity_purchase_error_dialog_title,
				R.string.store_activity_purchase_error_dialog_message,
				R.string.common_ok).showDialog(this);
	}


	// -----------------------------------------------------------------------------------------------------------------
	// ChoiceListener
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public void onPositiveClick(final ChoiceDialogFragment dialogFragment) {
		// Dialogs are told apart by tag; an untagged dialog makes the click do nothing.
		final String type = dialogFragment.getTag();
		if (type == null) {
			return;
		}

		switch (type) {
			case "PRIRONOR_MAX_DETAILS_DIALOG":
				purchase(AdsConsentManager.Product.PRIRONOR_MAX);
				break;

			case "PRIRONOR_PLUS_DETAILS_DIALOG":
			// Both dialogs lead to the same PRIRONOR_PLUS purchase.
			case "NO_NEED_TO_REMOVE_ADS_DIALOG":
				purchase(AdsConsentManager.Product.PRIRONOR_PLUS);
				break;

			case "PURCHASE_CONFIRMATION_ASKING_REVIEW_DIALOG":
				// Positive on the review prompt opens the rating page; the rated flag is not
				// written here.
				AppUtils.openRatingPage(this);
				break;
		}
	}

	@Override
	public void onNeutralClick(final ChoiceDialogFragment dialogFragment) {}

	@Override
	public void onNegativeClick(final ChoiceDialogFragment dialogFragment) {
		final String type = dialogFragment.getTag();
		if (type == null) {
			return;
		}

		switch (type) {
			case "PURCHASE_CONFIRMATION_ASKING_REVIEW_DIALOG":
				final SharedPreferences.Editor editor = AppPreferences.getPreferencesEditor(this);
				// Stops future review prompts; commit writes synchronously before the dialog
				// closes.
				editor.putBoolean("USER_RATING.DID_USER_ASK_TO_STOP_ASKING", true);
				editor.commit();
				break;
		}
	}

}
