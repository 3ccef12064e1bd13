/*
 * Outcomes of a token connect attempt, carried by NDRcConnectInfoEvent.
 */
package com.zalbezo.needs.im;

public enum NDRcConnectInfo {
    Success,
    Error,
    TokenIncorrect
}
