/*
 * Frame subtype with no fields or methods of its own.
 */
package app.doc.element;

public class Panel extends Frame {

    public Panel(Element2 parent) {
        super(parent);
    }

}
