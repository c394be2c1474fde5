package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 messaging API, which no registry serves: only the members the game
 * calls. A message to send.
 */
public interface Message {
}
