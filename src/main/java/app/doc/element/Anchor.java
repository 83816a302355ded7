/*
 * Element with no state beyond the label and parent it inherits.
 */
package app.doc.element;

public class Anchor extends Element2 {

    public Anchor(Element2 parent) {
        super(parent);
    }

}
