package app.trek.dialog;

import android.content.Intent;
import android.net.Uri;

import app.ui.span.LinkSpan;

public final class EulaLinkListener implements LinkSpan.LinkClickListener
{
    public final WhatsUpDialog fragment;
    
    public EulaLinkListener(WhatsUpDialog fragment) {
        this.fragment = fragment;
    }

    /**
     * Builds an ACTION_VIEW intent for the fixed end-user licence address and hands it to the
     * fragment's startActivity.
     */
    @Override
    public final void onLinkClicked() {
        this.fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://hiking-app.example/eula")));
    }
}
