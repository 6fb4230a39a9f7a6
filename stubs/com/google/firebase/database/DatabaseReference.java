/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a place in the tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
  DatabaseReference(FirebaseDatabase database, List<String> path) {
    super(database, path, null);
  }

  public DatabaseReference child(String name) {
    List<String> childPath = new ArrayList<>(path);
    childPath.add(name);
    return new DatabaseReference(database, childPath);
  }

  public void setValue(Object value) {
    database.write(path, ServerValue.TIMESTAMP.equals(value) ? System.currentTimeMillis() : value);
  }
}
