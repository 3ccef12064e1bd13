/*
 * Carries whether a payment completed, as a boxed Boolean set by the constructor; passing null
 * leaves the field null rather than false.
 */
package com.zalbezo.needs.trade;

/********************************************************************************************
 * @Description: 通知支付完成处理结果事件Event
 ********************************************************************************************/
public class NotifyPayResultEvent {
    //支付是否完成
    public Boolean bPaidSuccess = false;

    public NotifyPayResultEvent(Boolean bPaidSuccess) {
        this.bPaidSuccess = bPaidSuccess;
    }
}
