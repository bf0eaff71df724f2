// Stand-in for the PayPal Android SDK's PayPalConfiguration (billing, not served here): the
// merchant settings handed to PayPalService and PaymentActivity. With no PayPal account to use them
// with, only the environment is kept (it goes into the payment confirmation).
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {

    public static final String ENVIRONMENT_PRODUCTION = "live";
    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    private String environment = ENVIRONMENT_PRODUCTION;

    String getEnvironment() {
        return environment;
    }

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        return this;
    }

    public PayPalConfiguration rememberUser(boolean rememberUser) {
        return this;
    }

    public PayPalConfiguration acceptCreditCards(boolean acceptCreditCards) {
        return this;
    }

    public PayPalConfiguration languageOrLocale(String languageOrLocale) {
        return this;
    }
}
