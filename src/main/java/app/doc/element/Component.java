/*
 * Abstract component base with name, style, tooltip, url and named parts; findForm climbs parent
 * links to the nearest Form.
 */
package app.doc.element;

import java.util.ArrayList;

public abstract class Component extends Element2 {

    public Parser parser;

    public String name = null;

    public Boolean flag = null;

    public Style style = null;

    public String tooltip = null;

    public String url = null;

    public ArrayList<NamedElement> parts = new ArrayList<>();

    public Component(Element2 parent) {
        super(parent);
    }

    /**
     * Walks up through the enclosing components to the nearest form.
     */
    public Form findForm() {
        // Starts one level above this element, so a Form never finds itself.
        Element2 scan = parent;

        while (scan != null) {
            if (scan instanceof Form) {
                return (Form) scan;
            } else if (scan instanceof Component) {
                scan = scan.parent;
            } else {
                // A non-Component ancestor, such as a Panel, ends the search with null.
                break;
            }
        }

        return null;
    }

}
