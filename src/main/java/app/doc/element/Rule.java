/*
 * Element subtype with no fields or methods of its own.
 */
package app.doc.element;

public class Rule extends Element2 {

    public Rule(Element2 parent) {
        super(parent);
    }

}
