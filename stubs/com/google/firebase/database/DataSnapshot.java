/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the data a listener
 * hears.
 */
package com.google.firebase.database;

import app.registry.TypeCapture;

public class DataSnapshot {
  private final Object value;

  DataSnapshot(Object value) {
    this.value = value;
  }

  /**
   * The data as the type that capture names, or null where there is none.
   */
  @SuppressWarnings("unchecked")
  public <T> T getValue(TypeCapture<T> capture) {
    return (T) value;
  }
}
