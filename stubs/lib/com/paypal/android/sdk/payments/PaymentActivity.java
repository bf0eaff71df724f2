// Stand-in for the PayPal Android SDK's payment screen (billing, not served here): there is no
// PayPal to pay with, so it says so and answers unpaid (RESULT_CANCELED). Only a test may make it
// approve: approveNextPaymentForTest(paymentId) makes the next start answer RESULT_OK with a
// PaymentConfirmation of that id in EXTRA_RESULT_CONFIRMATION. Nothing in the app calls it.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

    private static String nextApprovedPaymentId;

    public static void approveNextPaymentForTest(String paymentId) {
        nextApprovedPaymentId = paymentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = (PayPalPayment) getIntent().getSerializableExtra(EXTRA_PAYMENT);
        PayPalConfiguration config = (PayPalConfiguration) getIntent().getSerializableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
        // Cleared before use, so one approval covers one start only, and it is spent even when no
        // payment extra came.
        String paymentId = nextApprovedPaymentId;
        nextApprovedPaymentId = null;
        if (paymentId != null && payment != null) {
            String environment = config == null ? PayPalConfiguration.ENVIRONMENT_PRODUCTION : config.getEnvironment();
            PaymentConfirmation confirmation = new PaymentConfirmation(environment, paymentId, payment.paymentIntent,
                    payment.amount.toPlainString(), payment.currencyCode);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, confirmation));
        } else {
            String item = payment == null ? "" : " of " + payment.amount.toPlainString() + " " + payment.currencyCode
                    + " for " + payment.shortDescription;
            Toast.makeText(this, "PayPal is not available: the payment" + item + " was not made.", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
