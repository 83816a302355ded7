package app.map.ui;

import app.prironor.api.ResultCallback;

public final class CallbackDispatchTask implements Runnable {
    public final ResultCallback callback;
    public final b.v.d.w result;

    public CallbackDispatchTask(ResultCallback callback, b.v.d.w result) {
        this.callback = callback;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ResultCallback resultCallback = this.callback;
        // Passes the holder's i field as it stands when the task runs, not when it was built.
        b.v.d.w resultRef = this.result;
        b.v.d.j.f(resultCallback, "$callback");
        b.v.d.j.f(resultRef, "$result");
        resultCallback.onResult(resultRef.i);
    }
}
