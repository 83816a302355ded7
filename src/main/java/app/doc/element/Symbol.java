/*
 * Element wrapping a single string value, null until assigned.
 */
package app.doc.element;

public class Symbol extends Element2 {

    public String value = null;

    public Symbol(Element2 parent) {
        super(parent);
    }

}
