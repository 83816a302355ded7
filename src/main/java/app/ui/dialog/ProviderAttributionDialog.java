/*
 * Builds an alert dialog whose body is a WebView showing an HTML list made from two parallel
 * argument lists, names and URLs, styled with the app's accent color. The page is built only when
 * both lists exist and have the same size; otherwise the dialog shows its title, an OK button and
 * an empty padded frame.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import shared.utils.CommonUtils;

import com.at.prironor.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * Displays the list of ad providers, each linked to its URL
 */
public class ProviderAttributionDialog
        extends
        DialogFragment
{
    public static final int requestCode = 0;

    public ProviderAttributionDialog() { super(); }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        MaterialAlertDialogBuilder builder  = new MaterialAlertDialogBuilder(getActivity());

        builder.setTitle(R.string.ui_alertdialog_ad_providers_title);
        // A null listener lets the OK button simply close the dialog.
        builder.setPositiveButton(R.string.common_ok,null);

        ArrayList<String> providerNames = getArguments().getStringArrayList("providerNames");
        ArrayList<String> providerUrls  = getArguments().getStringArrayList("providerUrls");

        FrameLayout frame = new FrameLayout(getActivity());
        WebView     webView  = new WebView(getActivity());

        if (providerNames!=null && providerUrls != null && providerNames.size()==providerUrls.size())
        {
            StringBuilder html = new StringBuilder();
                   html.append( "<html><head><style>");
                   html.append( "html { padding: 0; margin: 0; }");
                   html.append( "body { padding: 0px; margin: 0; }");
                   html.append( "ul { padding: 0px; margin: 0; list-style-position: inside; }");
                   // Keeps six of the eight hex digits and drops the first two, so the CSS gets a
                   // six-digit color.
                   html.append( "a { color: #").append(CommonUtils.intToHex8(CommonUtils.getColorCompat(getActivity(),R.color.colorAccent)).substring(2,8)).append(" }");
                   html.append("</style></head>");
                   html.append("<body>")
                       .append("<p>")
                       .append(getString(R.string.ui_alertdialog_ad_providers_details))
                       .append("</p>")
                       .append("<ul>");

            // Entry i pairs name i with URL i; the size check above keeps both lists aligned.
            for (int i =  0; i<providerUrls.size(); i++)
            {
                String name  = providerNames.get(i);

                html.append("<li><a href='")
                    .append(providerUrls.get(i))
                    .append("'>")
                    .append(name)
                    .append("</a></li>\n");
            }

            html.append("</ul></body></html>");

            // A null MIME type defaults to text/html, and a null base URL loads the string as page
            // content.
            webView.loadDataWithBaseURL(null, html.toString(), null, null, null);

            frame.addView(webView);
        }

        int padding = CommonUtils.dpToPx(getActivity(),24);

        // 24 dp of padding on the left, top and right, and none at the bottom.
        frame.setPadding(padding, padding, padding, 0);

        builder.setView(frame);

        return builder.create();
    }
}
