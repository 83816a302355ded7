/*
 * TextElement subtype with no fields or methods of its own.
 */
package app.doc.element;

public class Title extends TextElement {

    public Title(Element2 parent) {
        super(parent);
    }

}
