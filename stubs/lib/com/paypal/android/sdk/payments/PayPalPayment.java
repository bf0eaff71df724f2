// Stand-in for the PayPal Android SDK's PayPalPayment (billing, not served here): the amount,
// currency, item and intent of a payment asked of PaymentActivity.
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable here and read with getSerializableExtra; the PayPal SDK's class is Parcelable.
 */
public class PayPalPayment implements Serializable {

    public static final String PAYMENT_INTENT_SALE = "sale";

    final BigDecimal amount;
    final String currencyCode;
    final String shortDescription;
    final String paymentIntent;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.shortDescription = shortDescription;
        this.paymentIntent = paymentIntent;
    }
}
