/*
 * Four payment channels, named in lowercase exactly as their constants are spelled.
 */
package com.pelverix.pay;

public enum PAY_TYPE {
    alipay, wxpay, tenpay, msgpay
}
