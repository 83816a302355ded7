/*
 * Element subtype that adds nothing to its label and parent.
 */
package app.doc.element;

public class Holder extends Element2 {

    public Holder(Element2 parent) {
        super(parent);
    }
    
}
