package events;

import bus.EventBus;

/**
 * Tracks ghost events by posting them on the bus, where Home hears them.
 */
public final class Analytics {
  public static final GhostEvent GHOST_ADDED = GhostEvent.GHOST_ADDED;
  public static final GhostEvent GHOSTS_CLEARED = GhostEvent.GHOSTS_CLEARED;

  private Analytics() {
  }

  public static void track(GhostEvent event) {
    EventBus.INST.getBus().post(event);
  }
}
