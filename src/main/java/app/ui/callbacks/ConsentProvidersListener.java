package app.ui.callbacks;

import android.os.Bundle;

import com.at.prironor.R;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentData;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.ui.dialog.ProviderAttributionDialog;

import java.util.ArrayList;

/**
 * Handles consent info updates. On failure it shows an error dialog carrying the description; on
 * success it shows the ad providers in an attribution dialog.
 */
public class ConsentProvidersListener implements ConsentInfoUpdateListener {

    public final StartupFragment fragment;

    public ConsentProvidersListener(StartupFragment fragment) {

        this.fragment = fragment;
    }

    @Override // com.google.ads.consent.ConsentInfoUpdateListener
    public void a(String errorDescription) {
        // Both callbacks do nothing when fragment.s0() returns null.
        if (fragment.s0() != null) {
            f.e.b.b.m.b_2 builder = new f.e.b.b.m.b_2(fragment.s0(), 0);
            builder.n(R.string.startup_activity_user_consent_page_ads_unable_to_retrieve_ad_providers_dialog_title);
            // "$1" in the message is replaced by the error description.
            builder.a_4.g = fragment.O0(R.string.startup_activity_user_consent_page_ads_unable_to_retrieve_ad_providers_dialog_message).replace("$1", errorDescription);
            builder.l(R.string.common_ok, null);
            builder.h();
        }
    }

    @Override // com.google.ads.consent.ConsentInfoUpdateListener
    public void b(ConsentStatus consentStatus) {
        if (fragment.s0() != null) {
            ConsentInformation consentInformation = ConsentInformation.d(fragment.s0());
            ArrayList<AdProvider> adProviders;
            // The provider list is read and copied while the ConsentInformation lock is held, so
            // the loop below works on a snapshot.
            synchronized (consentInformation) {
                ConsentData consentData = consentInformation.g();
                adProviders = new ArrayList<>(consentData.a());
            }
            int requestCode = ProviderAttributionDialog.requestCode;
            ArrayList<String> providerNames = new ArrayList<>();
            ArrayList<String> providerUrls = new ArrayList<>();
            // providerNames and providerUrls stay index-aligned: entry i of each list comes from
            // the same provider.
            for (AdProvider provider : adProviders) {
                providerNames.add(provider.b());
                providerUrls.add(provider.c());
            }
            ProviderAttributionDialog dialogFragment = new ProviderAttributionDialog();
            Bundle dialogArguments = new Bundle(4);
            dialogArguments.putStringArrayList("providerNames", providerNames);
            dialogArguments.putStringArrayList("providerUrls", providerUrls);
            dialogFragment.K1(dialogArguments);
            dialogFragment.Z1(fragment.s0().i0(), null);
        }
    }
}
