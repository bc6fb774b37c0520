package app.obvilix;

/**
 * Told each message the push service receives.
 */
public interface MessageListener {
    void handlePushMessage(PushEnvelope pushEnvelope);
}
