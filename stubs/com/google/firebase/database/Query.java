/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a query on one node,
 * ordered by its children's values.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
  final FirebaseDatabase database;
  final List<String> path;
  private final Double startAt;

  Query(FirebaseDatabase database, List<String> path, Double startAt) {
    this.database = database;
    this.path = path;
    this.startAt = startAt;
  }

  public Query orderByValue() {
    return new Query(database, path, startAt);
  }

  /**
   * Keeps the children that order at or after value: numbers from value up, then strings and
   * objects, as values order in the real database.
   */
  public Query startAt(double value) {
    return new Query(database, path, value);
  }

  public ValueEventListener addValueEventListener(ValueEventListener listener) {
    database.listen(this, listener);
    return listener;
  }

  public void removeEventListener(ValueEventListener listener) {
    database.unlisten(this, listener);
  }

  Object data() {
    Object node = database.read(path);
    if (startAt == null || !(node instanceof Map)) {
      return node;
    }
    Map<String, Object> kept = new HashMap<>();
    for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
      Object value = child.getValue();
      if (value instanceof Number ? ((Number) value).doubleValue() >= startAt : !(value instanceof Boolean)) {
        kept.put((String) child.getKey(), value);
      }
    }
    return kept.isEmpty() ? null : kept;
  }
}
