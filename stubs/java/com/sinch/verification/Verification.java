// Stand-in for the Sinch SMS verification SDK: checks the number's form and the code's form instead of sending an SMS (stubs/).
package com.sinch.verification;

import android.os.Handler;
import android.os.Looper;

/**
 * initiate() accepts a number in international form ("+" then digits); verify() accepts a code of
 * four or more digits. The answer is posted to the main thread.
 */
public class Verification {

    private final String number;
    private final VerificationListener listener;

    Verification(String number, VerificationListener listener) {
        this.number = number;
        this.listener = listener;
    }

    public void initiate() {
        final boolean valid = number != null && number.matches("\\+[0-9]+");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onInitiated(new InitiationResult());
                } else {
                    listener.onInitiationFailed(new Exception("Invalid phone number: " + number));
                }
            }
        });
    }

    public void verify(String code) {
        final boolean valid = code != null && code.matches("[0-9]{4,}");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onVerified();
                } else {
                    listener.onVerificationFailed(new Exception("Invalid verification code"));
                }
            }
        });
    }
}
