/*
 * Abstract base for inline elements such as Text, Image and Group.
 */
package app.doc.element;

public abstract class Inline extends Element2 {

    public Inline(Element2 parent) {
        super(parent);
    }

}
