/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves: an
 * in-memory tree in this process with only the members the app calls. Writes fill in
 * ServerValue.TIMESTAMP; a query's listeners hear its data when added and after every write
 * until removed, on the main looper.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
  private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

  private final Map<String, Object> root = new HashMap<>();
  private final List<Query> queries = new ArrayList<>();
  private final List<ValueEventListener> listeners = new ArrayList<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static FirebaseDatabase getInstance() {
    return INSTANCE;
  }

  public DatabaseReference getReference() {
    return new DatabaseReference(this, new ArrayList<>());
  }

  @SuppressWarnings("unchecked")
  synchronized void write(List<String> path, Object value) {
    Map<String, Object> node = root;
    for (String key : path.subList(0, path.size() - 1)) {
      Object child = node.get(key);
      if (!(child instanceof Map)) {
        child = new HashMap<String, Object>();
        node.put(key, child);
      }
      node = (Map<String, Object>) child;
    }
    if (value == null) {
      node.remove(path.get(path.size() - 1));
    } else {
      node.put(path.get(path.size() - 1), value);
    }
    dispatch(queries, listeners);
  }

  synchronized Object read(List<String> path) {
    Object node = root;
    for (String key : path) {
      node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
    }
    return node;
  }

  synchronized void listen(Query query, ValueEventListener listener) {
    queries.add(query);
    listeners.add(listener);
    dispatch(Collections.singletonList(query), Collections.singletonList(listener));
  }

  synchronized void unlisten(Query query, ValueEventListener listener) {
    for (int i = queries.size() - 1; i >= 0; i--) {
      if (queries.get(i) == query && listeners.get(i) == listener) {
        queries.remove(i);
        listeners.remove(i);
      }
    }
  }

  /**
   * Tells the listeners, in the order they were added, of their queries' data as it is now, in
   * one task on the main looper.
   */
  private void dispatch(List<Query> toQuery, List<ValueEventListener> toTell) {
    final List<ValueEventListener> told = new ArrayList<>(toTell);
    final List<DataSnapshot> snapshots = new ArrayList<>();
    for (Query query : toQuery) {
      snapshots.add(new DataSnapshot(query.data()));
    }
    mainHandler.post(() -> {
      for (int i = 0; i < told.size(); i++) {
        told.get(i).onDataChange(snapshots.get(i));
      }
    });
  }
}
