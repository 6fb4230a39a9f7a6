/*
 * Forwards analytics calls to a wrapped Measurement instance: each method passes its arguments
 * straight through, and setUserProperty adds a fixed true as the fourth argument.
 * AppMeasurementListener only narrows MeasurementCallback into a type callers can register through
 * registerListener.
 */
package app.analytics;

import android.os.Bundle;

import measurement.Measurement;
import measurement.MeasurementCallback;

public class AnalyticsBridge {
  private final Measurement measurement;

  public AnalyticsBridge(Measurement measurement) {
    this.measurement = measurement;
  }

  public final void setCollectionEnabled(boolean enabled) {
    this.measurement.setCollectionEnabled(enabled);
  }

  public void logEvent(String origin, String name, Bundle bundle) {
    this.measurement.logEvent(origin, name, bundle);
  }

  public void registerListener(AppMeasurementListener listener) {
    this.measurement.registerListener(listener);
  }

  public void setUserProperty(String key, String value, Object callback) {
    this.measurement.setUserProperty(key, value, callback, true);
  }

  public interface AppMeasurementListener extends MeasurementCallback { }
}
