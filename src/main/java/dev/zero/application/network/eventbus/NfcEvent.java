package dev.zero.application.network.eventbus;

/**
 * Event used to pass a key read by the NFC reader (its number as hex text) to the screen that
 * adds keys.
 */
public class NfcEvent {

    private Action action;
    private String key;

    public enum Action { KEY_READ }

    public NfcEvent(Action action, String key) {
        this.action = action;
        this.key = key;
    }

    public Action getAction() {
        return action;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "NfcEvent{action=" + action + ", key=" + key + "}";
    }
}
