/*
 * Abstract component adding text, a level and a target symbol, each null until set.
 */
package app.doc.element;

public abstract class Control extends Component {

    public String text = null;
    public Integer level = null;
    public Symbol target = null;

    public Control(Element2 parent) {
        super(parent);
    }


}
