/*
 * Pay ways; PayOrder sends their name() strings as the payTool value.
 */
package com.mimetor.cashier.listener;

public enum PayWay {
    WECHAT_APP,
    ALIPAY_APP
}
