/*
 * Wraps one PaymentParams in an id-checked model, so a prepared payment arrives as an object whose
 * parameters are read through getPaymentParams, which returns null until set.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 微信支付预下单
 */
public class Preorder extends BaseModel {
    private static final long serialVersionUID = 1L;

    private PaymentParams paymentParams;

    public Preorder() {
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public PaymentParams getPaymentParams() {
        return paymentParams;
    }

    public void setPaymentParams(PaymentParams paymentParams) {
        this.paymentParams = paymentParams;
    }
}
