/*
 * Text element with optional min and max bounds, a tag Symbol and a Scale.
 */
package app.doc.element;

public class Slider extends TextElement {

    public Double min = null;
    public Double max = null;
    public Symbol tag = null;
    public Scale scale = null;

    public Slider(Element2 parent) {
        super(parent);
    }

}
