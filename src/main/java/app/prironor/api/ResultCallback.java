/*
 * Single-method callback that receives one result of type T.
 */
package app.prironor.api;

public abstract class ResultCallback<T> {
    public abstract void onResult(T item);
}
