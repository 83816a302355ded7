/*
 * Component holding an ordered list of child components, which starts empty.
 */
package app.doc.element;

import java.util.ArrayList;

public class Section extends Component {

    public ArrayList<Component> children = new ArrayList<>();

    public Section(Element2 parent) {
        super(parent);
    }

}
