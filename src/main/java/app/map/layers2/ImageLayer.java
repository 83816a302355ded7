/*
 * Layer element with no state or behavior beyond its base type.
 */
package app.map.layers2;

import app.doc.element.Element2;

public class ImageLayer extends BaseLayer {
    public ImageLayer(Element2 parent) {
        super(parent);
    }
}
