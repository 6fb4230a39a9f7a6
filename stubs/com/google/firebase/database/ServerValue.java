/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a value the database
 * fills in on write.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
  /**
   * Replaced by the time of the write, in milliseconds.
   */
  public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
