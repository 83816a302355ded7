/*
 * Receives a string from the web view, pulls the login token out of it and hands it to the login
 * dialog on the UI thread.
 */
package app.ui.dialog;

import android.app.Activity;
import android.webkit.ValueCallback;

public final class WebTokenCallback
        implements
        ValueCallback<String>
{
    private final IgnLoginDialog fragment;

    public WebTokenCallback(IgnLoginDialog fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onReceiveValue(String value)
    {
        String callbackUrl = (String) value;

        // Only a value that starts with a double quote followed by the fixed prefix counts; the
        // prefix and every quote are stripped, leaving the token.
        if (callbackUrl.startsWith("\"https://example.com/?token="))
        {
            String token = callbackUrl.replace("https://example.com/?token=","")
                                      .replace("\"","");


            // Without an attached activity the token is dropped.
            Activity activity = fragment.getActivity();

            if (activity != null)
                activity.runOnUiThread(new ProcessTokenRunnable(fragment,token));
        }
    }
}
