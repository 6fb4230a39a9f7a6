package app.registry;

/**
 * An analytics entry handed to ListenerRegistry.bindAnalytics.
 */
public class DataEntry {
}
