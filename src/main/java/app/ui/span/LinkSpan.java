/*
 * Draws a clickable text span in one fixed colour without underline and forwards each click to an
 * optional LinkClickListener.
 */
package app.ui.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class LinkSpan extends ClickableSpan {
    public interface LinkClickListener {
        void onLinkClicked ();
    }

    // members
    public final TextView textView;
    /**
     * The colour the span's text is painted with.
     */
    public final int linkColor;
    public final LinkClickListener listener;

    // constructor
    public LinkSpan (final TextView view, final int color, final LinkClickListener eventListener) {
        super ();

        textView = view;
        linkColor = color;
        listener = eventListener;
    }

    @Override
    public void onClick (View widget) {
        // A null listener is allowed; the click then only redraws the widget.
        if (listener != null) {
            listener.onLinkClicked ();
        }

        widget.invalidate ();
    }

    @Override
    public void updateDrawState (TextPaint ds) {
        ds.setColor (textView.isPressed () ? linkColor : Color.TRANSPARENT);

        textView.invalidate ();
        // This later setColor decides the paint, so the span is always drawn in linkColor, and the
        // underline is turned off.
        ds.setColor (linkColor);
        ds.setUnderlineText (false);
    }
}
