/*
 * Holds no state and offers only a public no-argument constructor.
 */
package app.placeholder;

public final class EmptyHolder {

    public EmptyHolder() {
    }
}
