/*
 * Only the sslverifier package can call it. android.util.Log is written out in full because this
 * class shares that simple name.
 */
package com.soldelin.core.sslverifier;

/**
 * The Verifier's messages, written to android.util.Log under one tag.
 */
class Log
{
    private static final String TAG = "SSLVerifier";

    static void e(String message)
    {
        android.util.Log.e(TAG, message);
    }

    static void i(String message)
    {
        android.util.Log.i(TAG, message);
    }
}
