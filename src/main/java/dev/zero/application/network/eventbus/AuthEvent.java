package dev.zero.application.network.eventbus;

/**
 * Event used to report the outcome of an authorisation-related request; RestService posts ERROR
 * when a request fails on the network.
 */
public class AuthEvent {

    private Action action;

    public enum Action { ERROR }

    public AuthEvent(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "AuthEvent{action=" + action + "}";
    }
}
