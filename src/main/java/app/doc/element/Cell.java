/*
 * Component subtype that adds no fields or methods of its own.
 */
package app.doc.element;

public class Cell extends Component {

    public Cell(Element2 parent) {
        super(parent);
    }

}
