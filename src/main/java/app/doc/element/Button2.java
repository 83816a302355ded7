/*
 * Control subtype with no fields or behaviour beyond what Control provides.
 */
package app.doc.element;

public class Button2 extends Control {

    public Button2(Element2 parent) {
        super(parent);
    }

}
