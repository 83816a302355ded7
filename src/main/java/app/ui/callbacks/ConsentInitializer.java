/*
 * When the linked text is clicked, asks the consent library to refresh consent status for one
 * fixed publisher id, using the fragment's activity as context. The answer arrives through a
 * providers listener bound to the same fragment.
 */
package app.ui.callbacks;

import android.util.Log;

import app.ui.span.LinkSpan;
import com.google.ads.consent.ConsentInformation;

import java.util.Arrays;

public final class ConsentInitializer implements LinkSpan.LinkClickListener {
  public final StartupFragment fragment;
  
  public ConsentInitializer(StartupFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void onLinkClicked() {
    StartupFragment fragment = this.fragment;
    String[] publisherIds = {"pub-0000000000000000"};
    ConsentInformation consentInformation = ConsentInformation.getInstance(fragment.getActivity());
    ConsentProvidersListener consentProvidersListener = new ConsentProvidersListener(fragment);
    consentInformation.requestConsentInfoUpdate(publisherIds, consentProvidersListener);
  }
}
