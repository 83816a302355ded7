/*
 * Abstract element base for Panel and Window2, adding no fields.
 */
package app.doc.element;

public abstract class Frame extends Element2 {

    public Frame(Element2 parent) {
        super(parent);
    }

}
