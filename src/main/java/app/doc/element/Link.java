/*
 * Element with a count starting at zero, an optional handle and an optional Popup handler.
 */
package app.doc.element;

public class Link extends Element2 {

    public int count = 0;
    public String handle = null;
    public Popup handler = null;

    public Link(Element2 parent) {
        super(parent);
    }

}
