package app.plugins.photoshop.events;

/**
 * Posted on the event bus each time the Photoshop connection is made.
 */
public final class ConnectedEvent {
}
