/*
 * Drives the in-app store screen with the purchases the billing client reports, which each test
 * sets per product type through BillingClient.setPurchasesForTest. openStore builds the activity
 * and waits until the product list is visible. The tests then read the price text, the buy
 * controls and the owned labels, click the buy chips, and compare the message of the latest
 * AlertDialog with string resources. setUp clears the "inapp" and "subs" purchases both before and
 * after each test.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.at.prironor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.prironor.api.AdsConsentManager;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    @Before @After // the test purchases are left to no other test
    public void setUp() {
        // Null for both product types means the store sees no owned purchases, so both products
        // start unpaid unless a test sets its own purchases first.
        BillingClient.setPurchasesForTest("inapp", null);
        BillingClient.setPurchasesForTest("subs", null);
    }

    /** Starts the store as the drawer's option 9 does and waits for the products to be shown. */
    static StoreActivity openStore() throws InterruptedException {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)).setup().get();
        // The product list is filled asynchronously, so the loop idles the looper and sleeps up to
        // 100 times (100 × 20 ms, about 2 s of sleeping) and stops as soon as the container is
        // visible. If it never shows, the loop just ends and the later assertions fail.
        for (int i = 0; i < 100 && store.productsContainer.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs whatever was posted by the step that made the container visible.
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    private static String lastDialogMessage() {
        // Only valid after a click that opened an AlertDialog; the cast fails for another dialog
        // kind, and the text comes from the dialog's standard android.R.id.message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void bothProductsAreShownUnpaidAndTheirPurchasesEndUnpaid() throws InterruptedException {
        StoreActivity store = openStore();
        // With nothing owned, the price reads "N/A", the Plus buttons and the Max subscribe chip
        // are shown, and both owned labels are gone.
        assertEquals("N/A", store.prironorPlusPriceTextView.getText().toString());
        assertEquals(View.VISIBLE, store.prironorPlusButtons.getVisibility());
        assertEquals(View.GONE, store.prironorPlusPurchasedTextView.getVisibility());
        assertEquals(View.VISIBLE, store.prironorMaxSubscribeChip.getVisibility());
        assertEquals(View.GONE, store.prironorMaxActiveTextView.getVisibility());

        // Plus: the purchase goes to the billing client, which answers that nothing can be bought
        store.findViewById(R.id.prironorPlusBuyChip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The error dialog shows the purchase request reached the billing client and came back
        // refused.
        assertEquals(store.getString(R.string.store_activity_purchase_error_dialog_message), lastDialogMessage());

        // Max: the details dialog, then the subscription, with the same answer
        store.prironorMaxSubscribeChip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Max first opens a details dialog, and only its positive button goes on to the
        // subscription request.
        assertEquals(store.getString(R.string.store_activity_prironor_max_details_dialog_message), lastDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getString(R.string.store_activity_purchase_error_dialog_message), lastDialogMessage());

        // After both refusals, AdsConsentManager still reports the user as not premium.
        assertFalse(AdsConsentManager.getInstance(store).isPremium());
    }

    @Test
    public void aPlusPurchaseShowsAsOwned() throws Exception {
        // A purchase record for the Plus product with purchaseState 0, which the store shows as
        // owned while still offering Max.
        BillingClient.setPurchasesForTest("inapp", Collections.singletonList(
                new Purchase("{\"productId\":\"ewalkplus.v001\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}", "")));
        StoreActivity store = openStore();
        assertEquals(View.VISIBLE, store.prironorPlusPurchasedTextView.getVisibility());
        assertEquals(View.GONE, store.prironorPlusButtons.getVisibility());
        // Max is still offered
        assertEquals(View.VISIBLE, store.prironorMaxSubscribeChip.getVisibility());
    }
}
