/*
 * Section subtype that adds nothing, so it inherits Section's child component list.
 */
package app.doc.element;

public class Listing extends Section {

    public Listing(Element2 parent) {
        super(parent);
    }

}
