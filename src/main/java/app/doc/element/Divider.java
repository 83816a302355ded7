/*
 * Element that adds nothing to the label and parent it inherits.
 */
package app.doc.element;

public class Divider extends Element2 {

    public Divider(Element2 parent) {
        super(parent);
    }

}
