/*
 * Component pointing at one inline element through a nullable target.
 */
package app.doc.element;

public class Slot extends Component {

    public Inline target = null;

    public Slot(Element2 parent) {
        super(parent);
    }


}
