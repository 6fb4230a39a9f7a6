package events;

/**
 * Posted on the bus when a ghost is added and when no ghosts are left.
 */
public enum GhostEvent {
  GHOST_ADDED,
  GHOSTS_CLEARED
}
