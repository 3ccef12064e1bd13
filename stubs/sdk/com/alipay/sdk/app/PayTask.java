/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (a billing service, not served by Maven
 * Central). A plain stand-in: it takes no payment and holds no key. pay() answers "not paid"
 * (status 6001, the user left the payment) in Alipay's result format
 * resultStatus={..};memo={..};result={..}. Only a test may make it answer paid, with
 * setAnswerPaidForTest(true); nothing in the app calls that.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean answerPaid = false;

	/**
	 * The activity is ignored here, while Alipay's PayTask uses it to open its payment page over
	 * that activity.
	 */
	public PayTask(Activity activity) {
	}

	/** Returns at once (the real one blocks while its payment page is open). */
	public String pay(String orderInfo) {
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** For tests only: true makes every later pay() answer paid (status 9000), false unpaid. */
	public static void setAnswerPaidForTest(boolean paid) {
		answerPaid = paid;
	}
}
