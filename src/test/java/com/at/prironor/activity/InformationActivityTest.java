/*
 * Drives the information screen and checks where each of its buttons leads. The manual button
 * starts a WebViewActivity that loads a bundled HTML page. The rate chip starts a market intent
 * for the free package. The support chip shows a toast when no mail app can answer. Each started
 * intent is read from the application shadow in click order.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.at.prironor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @Test
    public void theManualOpensFromTheAssetsAndTheOtherButtonsLeaveTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InformationActivity information = Robolectric.buildActivity(InformationActivity.class,
                new Intent(app, InformationActivity.class)).setup().get();

        information.findViewById(R.id.userManualButton).performClick();
        // getNextStartedActivity takes the oldest recorded start, so each click is followed by its
        // own read before the next click.
        Intent manual = shadowOf(app).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, manual).setup().get();
        // no page for the device language ("pages-en"): the default one
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/pages/user-manual-index.html", url);
        try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>User manual</title>"));
        }

        information.findViewById(R.id.rateChip).performClick();
        assertEquals("market://details?id=com.at.prironor.free", shadowOf(app).getNextStartedActivity().getDataString());

        // no mail app on this device: the user is told so
        information.findViewById(R.id.contactSupportChip).performClick();
        assertEquals(information.getString(R.string.information_activity_contact_support_no_activity_found_toast), ShadowToast.getTextOfLatestToast());
    }
}
