/*
 * Frame subtype with no fields or methods of its own.
 */
package app.doc.element;

public class Window2 extends Frame {

    public Window2(Element2 parent) {
        super(parent);
    }

}
