/*
 * Block element subtype with no fields or methods of its own.
 */
package app.doc.element;

public class Heading extends Block {

    public Heading(Element2 parent) {
        super(parent);
    }

}
