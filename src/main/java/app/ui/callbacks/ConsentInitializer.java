package app.ui.callbacks;

import android.util.Log;

import app.ui.span.LinkSpan;
import com.google.ads.consent.ConsentInformation;

import java.util.Arrays;

/**
 * Link click that starts the consent info update for the startup fragment.
 */
public final class ConsentInitializer implements LinkSpan.LinkClickListener {
  public final StartupFragment fragment;
  
  public ConsentInitializer(StartupFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void onLinkClicked() {
    StartupFragment fragment = this.fragment;
    String[] publisherIds = {"pub-0000000000000000"};
    ConsentInformation consentInformation = ConsentInformation.d(fragment.getActivity());
    ConsentProvidersListener consentProvidersListener = new ConsentProvidersListener(fragment);
    // This branch only chooses which message is logged. The update request below runs either way.
    if (consentInformation.f()) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("This request is sent from a test device.");
      Log.i("ConsentInformation", stringBuilder.toString());
    } else {
      String identifier = consentInformation.c();
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Use ConsentInformation.getInstance(context).addTestDevice(\"");
      stringBuilder.append(identifier);
      stringBuilder.append("\") to get test ads on this device.");
      Log.i("ConsentInformation", stringBuilder.toString());
    } 
    (new ConsentInformation.ConsentInfoUpdateTask("https://adservice.google.com/getconfig/pubvendors", consentInformation, Arrays.asList(publisherIds), consentProvidersListener)).execute(new Void[0]);
  }
}
