/*
 * Element holding a color string that is null until assigned.
 */
package app.doc.element;

public class Style extends Element2 {

    public String color = null;

    public Style(Element2 parent) {
        super(parent);
    }

}
