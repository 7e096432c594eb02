/*
 * A response carrying one value of type T alongside the BaseResult fields.
 */
package com.privezo.ticket.base.model;

public class GeneralResult<T> extends BaseResult {
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
