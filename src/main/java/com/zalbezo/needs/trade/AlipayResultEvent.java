/*
 * Carries the raw result string from an Alipay payment; the constructor always replaces the
 * field's null default.
 */
package com.zalbezo.needs.trade;

/********************************************************************************************
 * @Description: 支付宝支付结果通知事件Event
 ********************************************************************************************/
public class AlipayResultEvent {
    public String result = null;

    public AlipayResultEvent(String result) {
        this.result = result;
    }
}
