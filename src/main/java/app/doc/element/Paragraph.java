/*
 * Block subtype with no fields or methods of its own.
 */
package app.doc.element;

public class Paragraph extends Block {

    public Paragraph(Element2 parent) {
        super(parent);
    }

}
