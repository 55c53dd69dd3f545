// Stand-in for the Razorpay Checkout SDK's PaymentResultListener (billing): the activity that opened Checkout gets the result.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
