/*
 * Inline element carrying a text string, null until assigned.
 */
package app.doc.element;

public class Text extends Inline {

    public String text = null;

    public Text(Element2 parent) {
        super(parent);
    }

}
