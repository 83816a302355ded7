/*
 * Element subtype with no fields or methods of its own.
 */
package app.doc.element;

public class Span extends Element2 {

    public Span(Element2 parent) {
        super(parent);
    }

}
