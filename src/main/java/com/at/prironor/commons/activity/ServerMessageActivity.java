/*
 * Shows a message passed in the launching Intent. The title extra becomes the window title, and
 * the message extra is wrapped in a styled HTML page and shown in a WebView. The OK button gets a
 * DismissMessageListener built from this activity, the "don't show again" checkbox and the message
 * id. Everything is read once in onCreate.
 */
package com.at.prironor.commons.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.at.prironor.commons.R;

import app.servermessage.DismissMessageListener;

import androidx.appcompat.app.AppCompatActivity;

public class ServerMessageActivity extends AppCompatActivity
{
    public final static int DEFAULT_ID = 0;
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static final String EXTRA_ID = "EXTRA_ID";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_server_message);

        String title = this.getIntent().getStringExtra(EXTRA_TITLE);
        String message = this.getIntent().getStringExtra(EXTRA_MESSAGE);
        // When the Intent has no id, -1 is passed on to the listener. This is a different value
        // from DEFAULT_ID, which is 0.
        int id = this.getIntent().getIntExtra(EXTRA_ID, -1);

        this.setTitle(title);


        WebView webView = this.findViewById(R.id.webview);
        String html = "<html><head>" +
                        // fonts
                        "<style>" +
                        "@font-face { font-family: Roboto; src: url(file:///android_asset/html/fonts/RobotoTTF/Roboto-Regular.ttf); }" +
                        "@font-face { font-family: Roboto; src: url(file:///android_asset/html/fonts/RobotoTTF/Roboto-Bold.ttf); font-weight: bold; }" +
                        "@font-face { font-family: Roboto; src: url(file:///android_asset/html/fonts/RobotoTTF/Roboto-Italic.ttf); font-style: italic; }" +
                        "* { color: #00000099; font-family: Roboto; }" +
                        "html { margin: 0px; padding: 0px; width: 100%; height: 100%; background-color: #f4f4f4; overflow-x: hidden; word-wrap: break-word; }" +
                        "body { margin: 0px; padding: 16px; }" +
                        "h1 { margin: 0; padding: 0; margin-bottom: 16px; font-weight: normal; font-size: 24px; color: #FF9800; }" +
                        "h1:not(:first-child) { margin-top: 16px; }" +
                        "h3 { margin: 0; padding: 0; margin-bottom: 16px; font-weight: normal; font-size: 20px; color: #00838F; }" +
                        "h3:not(:first-child) { margin-top: 16px; }" +
                        "p { margin-top: 16px; font-weight: normal; font-size: 16px; }" +
                        "p:first-child { margin-top: 0px; }" +
                        "ul { padding: 0px; }" +
                        "ul li { list-style-position: outside; margin-left: 16px; }" +
                        "ul li:not(:last-of-type) { margin-bottom: 8px; }" +
                        "a { text-decoration: none; color: #0097A7; }" +
                        "img { max-width: 100%; }" +
                        ".inline_icon { height: 16px; vertical-align: bottom; }" +
                        "</style>" +
                        "</head><body>" +
                        "<div>" + message + "</div>" +
                        "</body></html>";
        // The base URL is null, so only the absolute asset URLs in the stylesheet point at local
        // files.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        CheckBox dontShowAgainCheckBox = this.findViewById(R.id.dont_show_again_checkbox);
        // The listener gets the checkbox view itself, not a checked state, along with the id taken
        // from the Intent; what happens on click is decided inside DismissMessageListener.
        this.findViewById(R.id.ok_button).setOnClickListener(new DismissMessageListener(this, dontShowAgainCheckBox, id));
    }
}
