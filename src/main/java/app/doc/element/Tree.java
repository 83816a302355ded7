/*
 * Named element holding an ordered list of Link entries, which starts empty.
 */
package app.doc.element;

import java.util.ArrayList;

public class Tree extends NamedElement {

    public ArrayList<Link> entries = new ArrayList<>();

    public Tree(Element2 parent) {
        super(parent);
    }

}
