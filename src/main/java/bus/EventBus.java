package bus;

import com.squareup.otto.Bus;

/**
 * The app's one event bus. Otto's default bus takes posts on the main thread only.
 */
public enum EventBus {
  INST;

  private final Bus bus = new Bus();

  public Bus getBus() {
    return bus;
  }
}
