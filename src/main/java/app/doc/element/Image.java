/*
 * Inline element subtype that adds no fields or methods of its own.
 */
package app.doc.element;

public class Image extends Inline {

    public Image(Element2 parent) {
        super(parent);
    }

}
