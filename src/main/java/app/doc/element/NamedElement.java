/*
 * Abstract element base for the parts that a Form searches by label.
 */
package app.doc.element;

public abstract class NamedElement extends Element2 {

    public NamedElement(Element2 parent) {
        super(parent);
    }

}
