/*
 * Pulls two of the key={value} parts out of a payment result with one regular expression. Other
 * keys, such as memo, are matched and dropped, and a key missing from the input leaves its field
 * null.
 */
package com.zalbezo.needs.trade;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/********************************************************************************************
 * @Description: 支付宝支付结果解析
 * Splits the result string PayTask.pay returns, resultStatus={..};memo={..};result={..}, into
 * its parts. resultStatus "9000" means paid, "8000" still being confirmed, anything else failed.
 ********************************************************************************************/
public class PayResult {
    /**
     * Group 1 is the key and group 2 the value. The lazy value stops only at a } followed by
     * ;key={ or by the end of input, so braces inside a value survive:
     * resultStatus={9000};memo={};result={a={b}} gives resultStatus 9000 and result a={b}. DOTALL
     * lets a value span lines.
     */
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        Matcher m = PART.matcher(rawResult);
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            } else if ("result".equals(m.group(1))) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
