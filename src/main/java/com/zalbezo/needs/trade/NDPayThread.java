/*
 * Runs an Alipay payment on its own thread and sends the result string back to an
 * NDShowHtmlActivity through that activity's handler. Construct it with the activity and the order
 * string, then start it.
 */
package com.zalbezo.needs.trade;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.zalbezo.needs.app.ui.NDShowHtmlActivity;

/********************************************************************************************
 * @Description: 支付宝支付线程代码
 ********************************************************************************************/
public class NDPayThread extends Thread {

    private Activity parent;
    private String orderInfo;

    @Override
    public void run() {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(parent);

        // 调用支付接口
        String result = alipay.pay(orderInfo);

        // For any other activity the result is dropped. The handler receives the result string as
        // msg.obj with what set to 2.
        if (parent instanceof NDShowHtmlActivity) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = result;
            ((NDShowHtmlActivity) parent).mHandler.sendMessage(msg);
        }
    }

    public NDPayThread(Activity activity, String order) {
        parent = activity;
        orderInfo = order;
    }

}
