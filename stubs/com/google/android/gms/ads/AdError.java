// Stand-in for Google Mobile Ads (AdMob): no network, shows nothing real.
// AdError is Java so that callers may override callbacks taking it as AdError or AdError?.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
