package app.map.ui;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Normalises a description's HTML, then posts the serialised result to the UI thread for display.
 */
public final class DescriptionHtmlFormatter implements Runnable {
    public final String html;
    public final MapFragment owner;

    public DescriptionHtmlFormatter(String str, MapFragment mapFragment) {
        this.html = str;
        this.owner = mapFragment;
    }

    @Override
    public final void run() {
        String html2 = this.html;
        MapFragment this$0 = this.owner;
        // Plain text without HTML tags: turn line breaks into <br/>
        if (!Pattern.compile("</.+>|<(br|hr)/?>").matcher(html2).find()) {
            // Text counts as plain only when it has no closing tag and no br or hr tag. For
            // example, "a\nb" becomes "a<br/>b".
            Pattern $this$toRegex$iv2 = Pattern.compile("\n");
            html2 = $this$toRegex$iv2.matcher(html2).replaceAll("<br/>");
        }
        // Wrapping the input in one div gives the parsed fragment a single container.
        h.b.e.f_2 doc = b.a.a.a.u0.l.b1.d_2.P("<div>" + html2 + "</div>");
        h.b.e.l node = doc;
        // Follows parent links up to the top node, which is then handed to the fragment as the
        // root.
        while (true) {
            h.b.e.l parentNode = node.i_3;
            if (parentNode == null) {
                break;
            }
            node = parentNode;
        }
        h.b.e.h_2 root2 = (h.b.e.h_2) node;
        this$0.applyDescriptionRoot(root2);
        b.a.a.a.u0.l.b1.d_2.M("prironor-tmp-links-wrapper");
        h.b.g.d_2 tempWrapper = h.b.g.f_2.h("prironor-tmp-links-wrapper");
        b.a.a.a.u0.l.b1.d_2.O(tempWrapper);
        b.a.a.a.u0.l.b1.d_2.O(doc);
        // Unwrap the temporary wrappers, keeping their children in place
        for (h.b.e.h_2 linkNode : b.a.a.a.u0.l.b1.d_2.h(tempWrapper, doc)) {
            b.a.a.a.u0.l.b1.d_2.O(linkNode.i_3);
            List<h.b.e.l> children = linkNode.n();
            if (children.size() > 0) {
                h.b.e.l next = children.get(0);
            }
            linkNode.i_3.c(linkNode.j, linkNode.n().toArray(new h.b.e.l[0]));
            linkNode.A();
        }
        h.b.e.f_2.a outputSettings = doc.q;
        outputSettings.o = 2;
        b.a.a.a.u0.l.b1.d_2.H(true);
        outputSettings.n = 0;
        outputSettings.m = true;
        String mailContent = doc.P();
        // The WebView text is set on the UI thread.
        this$0.activity.runOnUiThread(new WebViewTextTask(this$0, mailContent));
    }
}
