/*
 * Wraps one string value; RulesTest reads it as the value of an API result.
 */
package com.privezo.ticket.model;

public class SystemPara {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
