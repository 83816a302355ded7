/*
 * Abstract element base shared by Heading and Paragraph, adding no fields.
 */
package app.doc.element;

public abstract class Block extends Element2 {

    public Block(Element2 parent) {
        super(parent);
    }

}
