// Stand-in for Google Play services' OnSuccessListener (not served: needs Google Play services)
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
