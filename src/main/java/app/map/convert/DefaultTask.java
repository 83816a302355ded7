package app.map.convert;

import app.map.overlay2.SharedHolder;

/**
 * Adds nothing of its own. All state and behavior come from SharedHolder.
 */
public class DefaultTask extends SharedHolder {
}
