/*
 * Abstract element base adding a nullable text string, shared by Title, Slider, Gauge and
 * Checkbox.
 */
package app.doc.element;

public abstract class TextElement extends Element2 {

    public String text = null;

    public TextElement(Element2 parent) {
        super(parent);
    }


}
