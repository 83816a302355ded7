/*
 * Element subtype that adds nothing to its label and parent.
 */
package app.doc.element;

public class Wrapper extends Element2 {

    public Wrapper(Element2 parent) {
        super(parent);
    }

}
