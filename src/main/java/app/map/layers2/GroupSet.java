/*
 * Component holding a list of child groups, which starts empty, attached to a parent element.
 */
package app.map.layers2;

import app.doc.element.Component;
import app.doc.element.Element2;

import java.util.ArrayList;

public class GroupSet extends Component {
    public ArrayList<ChildGroup> groups = new ArrayList<>();

    public GroupSet(Element2 parent) {
        super(parent);
    }
}
