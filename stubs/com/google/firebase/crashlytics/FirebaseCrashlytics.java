/*
 * Stand-in for Firebase Crashlytics, whose real client needs its build plugin's id and a
 * project's config: it writes each log line and recorded exception to the Android log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
  private static final String TAG = "Crashlytics";

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void log(String message) {
    Log.i(TAG, message);
  }

  public void recordException(Throwable throwable) {
    Log.w(TAG, "Recorded exception", throwable);
  }
}
