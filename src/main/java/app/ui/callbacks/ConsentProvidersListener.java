/*
 * Handles the outcome of a consent-information update for the startup fragment it holds. On
 * failure it shows a one-button alert whose message includes the error text. On success it copies
 * the current ad providers' names and privacy policy URLs into two lists and shows them in a
 * ProviderAttributionDialog. Both dialogs are built on the fragment's activity.
 */
package app.ui.callbacks;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.os.Bundle;

import com.at.prironor.R;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.ui.dialog.ProviderAttributionDialog;

import java.util.ArrayList;

public class ConsentProvidersListener implements ConsentInfoUpdateListener {

    public final StartupFragment fragment;

    public ConsentProvidersListener(StartupFragment fragment) {

        this.fragment = fragment;
    }

    @Override // com.google.ads.consent.ConsentInfoUpdateListener
    public void onFailedToUpdateConsentInfo(String errorDescription) {
        // Both callbacks do nothing when fragment.getActivity() returns null.
        if (fragment.getActivity() != null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.getActivity(), 0);
            builder.setTitle(R.string.startup_activity_user_consent_page_ads_unable_to_retrieve_ad_providers_dialog_title);
            // The literal "$1" in the message resource is replaced with the error text;
            // String.replace throws if errorDescription is null.
            builder.setMessage(fragment.getString(R.string.startup_activity_user_consent_page_ads_unable_to_retrieve_ad_providers_dialog_message).replace("$1", errorDescription));
            // A null listener means the OK button only dismisses the alert.
            builder.setPositiveButton(R.string.common_ok, null);
            builder.show();
        }
    }

    @Override // com.google.ads.consent.ConsentInfoUpdateListener
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        if (fragment.getActivity() != null) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(fragment.getActivity());
            ArrayList<AdProvider> adProviders;
            // The provider list is copied while holding the ConsentInformation monitor, so the
            // loop below walks a snapshot rather than the live list.
            synchronized (consentInformation) {
                adProviders = new ArrayList<>(consentInformation.getAdProviders());
            }
            int requestCode = ProviderAttributionDialog.requestCode;
            ArrayList<String> providerNames = new ArrayList<>();
            ArrayList<String> providerUrls = new ArrayList<>();
            // Both lists grow by one entry per provider, so index i of each refers to the same
            // provider. For example, three providers give three names and three URLs in matching
            // order.
            for (AdProvider provider : adProviders) {
                providerNames.add(provider.getName());
                providerUrls.add(provider.getPrivacyPolicyUrlString());
            }
            ProviderAttributionDialog dialogFragment = new ProviderAttributionDialog();
            Bundle dialogArguments = new Bundle(4);
            // These keys are the names under which the dialog receives the two lists through its
            // arguments.
            dialogArguments.putStringArrayList("providerNames", providerNames);
            dialogArguments.putStringArrayList("providerUrls", providerUrls);
            dialogFragment.setArguments(dialogArguments);
            dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
        }
    }
}
