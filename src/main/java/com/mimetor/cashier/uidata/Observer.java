/*
 * Callback that CsgLiveData invokes with each value, null included.
 */
package com.mimetor.cashier.uidata;

public interface Observer<T> {
    void onChange(T t);
}
