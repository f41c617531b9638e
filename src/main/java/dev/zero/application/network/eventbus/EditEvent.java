package dev.zero.application.network.eventbus;

/**
 * Event used to indicate the start or cancellation of editing.
 */
public class EditEvent {

    /**
     * Set only by the constructor; this class has no setter.
     */
    private Action action;

    public enum Action { BEGIN_EDIT, CANCEL_EDIT }

    public EditEvent(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }


}
