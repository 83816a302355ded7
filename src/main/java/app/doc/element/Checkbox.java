/*
 * Text element with a checked state that stays null until set.
 */
package app.doc.element;

public class Checkbox extends TextElement {

    public Boolean checked = null;

    public Checkbox(Element2 parent) {
        super(parent);
    }

}
