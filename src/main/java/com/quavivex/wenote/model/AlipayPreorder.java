/*
 * Alipay preorder model that adds no fields to BaseModel.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 支付宝预下单
 */
public class AlipayPreorder extends BaseModel {
    private static final long serialVersionUID = 1L;

    public AlipayPreorder() {
    }

    @Override
    protected boolean isCorrect() {
        // Valid only when id is positive.
        return id > 0;
    }
}
