/*
 * Calls every registered observer, in registration order, with each value passed to setValue;
 * nothing is stored, so observers added later miss earlier values.
 */
package com.mimetor.cashier.uidata;

import java.util.LinkedList;
import java.util.List;

public class CsgLiveData<T> {

    private List<Observer<T>> observerList;

    public void observe(Observer<T> observer) {
        if (observerList == null) {
            observerList = new LinkedList<>();
        }
        observerList.add(observer);
    }

    public void setValue(T t) {
        if (observerList != null) {
            for (Observer<T> observer : observerList) {
                observer.onChange(t);
            }
        }
    }

    /**
     * Fires an event with no payload by sending null.
     */
    public void call() {
        setValue(null);
    }
}
