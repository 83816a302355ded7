package app.map.ui;

import app.prironor.api.ResultCallback;
import kotlin.jvm.internal.Ref;


public final class CallbackDispatchTask implements Runnable {
    public final ResultCallback callback;
    public final Ref.ObjectRef result;

    public CallbackDispatchTask(ResultCallback callback, Ref.ObjectRef result) {
        this.callback = callback;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ResultCallback resultCallback = this.callback;
        // Passes the holder's element field as it stands when the task runs, not when it was built.
        Ref.ObjectRef resultRef = this.result;
        resultCallback.onResult(resultRef.element);
    }
}
