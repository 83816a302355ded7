/*
 * Formats a marker description as XML-syntax HTML and posts the result to the UI thread. The text
 * is wrapped in a div, parsed with jsoup, and the document root is passed to
 * MapFragment.applyDescriptionRoot. Each prironor-tmp-links-wrapper element is then replaced by
 * its own children. Finally the document is serialised and handed to a WebViewTextTask through
 * runOnUiThread.
 */
package app.map.ui;

import org.jsoup.Jsoup;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Collector;
import org.jsoup.select.Evaluator;
import org.jsoup.select.QueryParser;

import java.util.List;
import java.util.regex.Pattern;

public final class DescriptionHtmlFormatter implements Runnable {
    public final String html;
    public final MapFragment owner;

    public DescriptionHtmlFormatter(String html, MapFragment mapFragment) {
        this.html = html;
        this.owner = mapFragment;
    }

    @Override
    public final void run() {
        String html2 = this.html;
        MapFragment owner = this.owner;
        // Plain text without HTML tags: turn line breaks into <br/>
        if (!Pattern.compile("</.+>|<(br|hr)/?>").matcher(html2).find()) {
            Pattern $this$toRegex$iv2 = Pattern.compile("\n");
            html2 = $this$toRegex$iv2.matcher(html2).replaceAll("<br/>");
        }
        // The div wrapper puts any text and tags at the top level of the description under a
        // single parent element.
        Document doc = Jsoup.parse("<div>" + html2 + "</div>");
        Node node = doc;
        // This walks up through parent links. A jsoup Document has no parent, so the loop ends at
        // once and root2 is the document itself.
        while (true) {
            Node parentNode = node.parent();
            if (parentNode == null) {
                break;
            }
            node = parentNode;
        }
        Element root2 = (Element) node;
        // The unwrap loop runs after this call, so it also removes any wrapper elements that this
        // call leaves in the tree.
        owner.applyDescriptionRoot(root2);
        Validate.notEmpty("prironor-tmp-links-wrapper");
        Evaluator tempWrapper = QueryParser.parse("prironor-tmp-links-wrapper");
        Validate.notNull(tempWrapper);
        Validate.notNull(doc);
        // Unwrap the temporary wrappers, keeping their children in place
        for (Element linkNode : Collector.collect(tempWrapper, doc)) {
            Validate.notNull(linkNode.parent());
            List<Node> children = linkNode.childNodes();
            if (children.size() > 0) {
                Node next = children.get(0);
            }
            // Children are inserted at the wrapper's sibling index before the wrapper is removed,
            // so they take its place. For example, a wrapper at index 2 with two children leaves
            // those children at indices 2 and 3.
            linkNode.parent().insertChildren(linkNode.siblingIndex(), linkNode.childNodes().toArray(new Node[0]));
            linkNode.remove();
        }
        Document.OutputSettings outputSettings = doc.outputSettings();
        // With XML syntax, empty elements such as br are written self-closed, as the XML output
        // mode requires.
        outputSettings.syntax(Document.OutputSettings.Syntax.xml);
        Validate.isTrue(true);
        // Pretty printing with an indent of zero keeps line breaks between elements but adds no
        // leading spaces.
        outputSettings.indentAmount(0);
        outputSettings.prettyPrint(true);
        String mailContent = doc.html();
        owner.activity.runOnUiThread(new WebViewTextTask(owner, mailContent));
    }
}
