/*
 * Stand-in for the Play services task success listener (see Task).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
