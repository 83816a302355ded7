/*
 * Element subtype that adds nothing to its label and parent.
 */
package app.doc.element;

public class Spacer extends Element2 {

    public Spacer(Element2 parent) {
        super(parent);
    }

}
