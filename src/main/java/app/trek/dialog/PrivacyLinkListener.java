package app.trek.dialog;

import android.content.Intent;
import android.net.Uri;

import app.ui.span.LinkSpan;

public final class PrivacyLinkListener implements LinkSpan.LinkClickListener
{
    public final WhatsUpDialog fragment;
    
    public PrivacyLinkListener(WhatsUpDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLinkClicked() {
        // Builds an ACTION_VIEW intent for the fixed privacy page address and hands it to the
        // fragment's startActivity.
        this.fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://hiking-app.example/privacy")));
    }
}
