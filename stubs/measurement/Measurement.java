/*
 * Stand-in for the measurement SDK behind AnalyticsBridge, whose classes are internal to their
 * library: it keeps the collection flag and the user properties, and tells each registered
 * listener of every event logged while collection is on.
 */
package measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Measurement {
  private final List<MeasurementCallback> listeners = new ArrayList<>();
  private final Map<String, String> userProperties = new HashMap<>();
  private boolean collectionEnabled = true;

  public void setCollectionEnabled(boolean enabled) {
    collectionEnabled = enabled;
  }

  public boolean isCollectionEnabled() {
    return collectionEnabled;
  }

  public void logEvent(String origin, String name, Bundle params) {
    if (collectionEnabled) {
      for (MeasurementCallback listener : listeners) {
        listener.onEvent(origin, name, params);
      }
    }
  }

  public void registerListener(MeasurementCallback listener) {
    listeners.add(listener);
  }

  /**
   * Sets the user property key to value; AnalyticsBridge always passes the flag as true.
   */
  public void setUserProperty(String key, String value, Object callback, boolean flag) {
    userProperties.put(key, value);
  }

  public String getUserProperty(String key) {
    return userProperties.get(key);
  }
}
