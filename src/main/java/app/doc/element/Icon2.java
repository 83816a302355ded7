/*
 * Control subtype with no added fields or methods.
 */
package app.doc.element;

public class Icon2 extends Control {

    public Icon2(Element2 parent) {
        super(parent);
    }

}
