/*
 * Carries the outcome of a REST task as an Action for EventBus subscribers; BusHelper.post(Action)
 * builds one from the action alone.
 */
package dev.zero.application.network.eventbus;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Event used to indicate the result of a REST task.
 *
 */
public class RestServiceEvent {

    private Action action;
    /**
     * -1 is the default. There is no setter, and the constructor sets only action, so errorCode
     * stays -1 and message stays null on every instance.
     */
    private int errorCode = -1;
    private String message;

    public enum Action {
        DATA_LOADED, USER_UPDATED,
        CONTRACT_CREATED, REQUEST_CREATED, KEY_SAVED,
        KEY_DELETED, KEY_UNLOCKED, REQUEST_RESTORED,
        REQUEST_CANCELLED, MESSAGE_SENT, RAGNES_UPDATED,
        NEW_ALIAS_SAVED, ALIAS_WAS_RESET, COMMENT_EDITED,
        CONCAT_KEYS_SUCCESS, SERVICE_ACTIVATED, SERVICE_DEACTIVATED,ERROR_DELETING_KEY, NEED_AUTH,
        UPDATE_REQUIRED, ERROR,
        PHONE_SAVED,PHONE_DELETED,
        ERROR_DELETING_PHONE,ERROR_RESTORE_REQUEST,ERROR_SENDING_MESSAGE,ERROR_NEW_ALIAS,ERROR_EDIT_COMMENT,ERROR_CONCAT_KEYS
    }

    public RestServiceEvent(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public String toString() {
        // Includes all three fields, so a logged event shows errorCode -1 and a null message
        // alongside its action.
        return new ToStringBuilder(this)
                .append("action", action)
                .append("errorCode", errorCode)
                .append("message", message)
                .toString();
    }

}
