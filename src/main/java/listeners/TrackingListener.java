package listeners;

/** Receives tracking events from a details module; modules that support none ignore it. */
public interface TrackingListener {
}
