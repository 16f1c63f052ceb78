package com.mimetor.cashier.listener;

/**
 * What the host's OnPayResultListener gets: a ResultCode, a message and, once an order is placed,
 * the PayWay name of its pay tool.
 */
public class PayResult {
    private int code;

    private String message;

    private String payWay;

    public PayResult() {
    }

    public PayResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public PayResult(int code, String message, String payWay) {
        this(code, message);
        this.payWay = payWay;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }
}
