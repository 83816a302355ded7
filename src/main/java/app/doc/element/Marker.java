/*
 * Element subtype used as the children of Menu2; adds no fields.
 */
package app.doc.element;

public class Marker extends Element2 {

    public Marker(Element2 parent) {
        super(parent);
    }
    
}
