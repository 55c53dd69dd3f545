// Stand-in for the Razorpay Checkout SDK (billing, no gateway here): answers unpaid unless a test's own setTestResult call says paid.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Checkout {
    private static final int NETWORK_ERROR = 2;
    private static boolean testPaid;
    private static String testPaymentId;
    private int image;

    /** Test hook: the next open() answers paid with this payment id (paid == true) or unpaid; afterwards unpaid again. */
    public static synchronized void setTestResult(boolean paid, String paymentId) {
        testPaid = paid;
        testPaymentId = paymentId;
    }

    public void setImage(int image) {
        this.image = image;
    }

    /** The activity hears the result on the main thread, as after the real checkout screen closes. */
    public void open(final Activity activity, JSONObject options) {
        // Options are only logged; the SDK reads the amount and other payment fields from them for
        // its checkout screen.
        Log.i("Checkout", "open " + options + " image " + image);
        final boolean paid;
        final String paymentId;
        synchronized (Checkout.class) {
            paid = testPaid;
            paymentId = testPaymentId;
            testPaid = false;
            testPaymentId = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!(activity instanceof PaymentResultListener)) {
                return;
            }
            if (paid) {
                ((PaymentResultListener) activity).onPaymentSuccess(paymentId);
            } else {
                ((PaymentResultListener) activity).onPaymentError(NETWORK_ERROR, "Payment not completed: no payment gateway is available");
            }
        });
    }
}
