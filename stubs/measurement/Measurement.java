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
  private final Map<String, Object> userProperties = new HashMap<>();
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
   * Sets the user property name to value; origin says who set it.
   */
  public void setUserProperty(String origin, String name, Object value, boolean setNow) {
    userProperties.put(name, value);
  }

  public Object getUserProperty(String name) {
    return userProperties.get(name);
  }
}
