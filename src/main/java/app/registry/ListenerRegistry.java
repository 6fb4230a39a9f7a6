/*
 * Declares two binding hooks, one taking a DataEntry and one a FirebaseDatabase.
 */
package app.registry;

public interface ListenerRegistry {
  void bindAnalytics(DataEntry entry);

  void bindDatabase(com.google.firebase.database.FirebaseDatabase database);
}
