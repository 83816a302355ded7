/*
 * Inline element that gathers other inline elements as ordered members.
 */
package app.doc.element;

import java.util.ArrayList;

public class Group extends Inline {

    public ArrayList<Inline> members = new ArrayList<>();

    public Group(Element2 parent) {
        super(parent);
    }

}
