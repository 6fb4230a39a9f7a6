package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.w2_2;

import measurement.MeasurementCallback;

/**
 * Each method forwards its arguments unchanged to the wrapped measurement object.
 */
public class AnalyticsBridge {
  private final w2_2 measurement;

  public AnalyticsBridge(w2_2 measurement) {
    this.measurement = measurement;
  }

  public final void setCollectionEnabled(boolean enabled) {
    this.measurement.e(enabled);
  }

  public void logEvent(String origin, String name, Bundle bundle) {
    this.measurement.G(origin, name, bundle);
  }

  public void registerListener(AppMeasurementListener listener) {
    this.measurement.b(listener);
  }

  public void setUserProperty(String key, String value, Object callback) {
    // The fourth argument is always true from this wrapper.
    this.measurement.f(key, value, callback, true);
  }

  /**
   * Listeners passed to registerListener must implement this subtype of MeasurementCallback.
   */
  public interface AppMeasurementListener extends MeasurementCallback { }
}
