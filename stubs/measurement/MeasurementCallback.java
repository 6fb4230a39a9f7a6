/*
 * Stand-in for the measurement SDK behind AnalyticsBridge, whose classes are internal to their
 * library: a listener told of each logged event.
 */
package measurement;

import android.os.Bundle;

public interface MeasurementCallback {
  void onEvent(String origin, String name, Bundle params);
}
