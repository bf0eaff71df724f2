// Stand-in for the PayPal Android SDK's PaymentConfirmation (billing, not served here): the proof
// of an approved payment, made only by PaymentActivity after a test's approveNextPaymentForTest.
// toJSONObject gives {"client":{"environment":...},"response_type":"payment","response":{"id":...,
// "state":"approved","intent":...,"amount":...,"currency_code":...}}.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

    private final String environment;
    private final String paymentId;
    private final String paymentIntent;
    private final String amount;
    private final String currencyCode;

    PaymentConfirmation(String environment, String paymentId, String paymentIntent, String amount, String currencyCode) {
        this.environment = environment;
        this.paymentId = paymentId;
        this.paymentIntent = paymentIntent;
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    public JSONObject toJSONObject() {
        try {
            JSONObject response = new JSONObject();
            response.put("id", paymentId);
            // Always "approved", since only an approved test payment makes a confirmation; the SDK
            // reports the state PayPal returned.
            response.put("state", "approved");
            response.put("intent", paymentIntent);
            response.put("amount", amount);
            response.put("currency_code", currencyCode);
            JSONObject client = new JSONObject();
            client.put("environment", environment);
            JSONObject confirmation = new JSONObject();
            confirmation.put("client", client);
            confirmation.put("response_type", "payment");
            confirmation.put("response", response);
            return confirmation;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(environment);
        dest.writeString(paymentId);
        dest.writeString(paymentIntent);
        dest.writeString(amount);
        dest.writeString(currencyCode);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
