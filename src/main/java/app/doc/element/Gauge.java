/*
 * Text element carrying a ratio value that is null until assigned.
 */
package app.doc.element;

public class Gauge extends TextElement {

    public Double ratio = null;

    public Gauge(Element2 parent) {
        super(parent);
    }

}
