/*
 * Adds one total-interest amount to everything inherited from BaseResult.
 */
package com.privezo.ticket.model;

import com.privezo.ticket.base.model.BaseResult;

public class MoneyVO extends BaseResult {
    /**
     * Boxed Double, so it is null until set and unboxing it unset throws.
     */
    private Double totalInterest;

    public Double getTotalInterest() {
        return totalInterest;
    }

    public void setTotalInterest(Double totalInterest) {
        this.totalInterest = totalInterest;
    }
}
