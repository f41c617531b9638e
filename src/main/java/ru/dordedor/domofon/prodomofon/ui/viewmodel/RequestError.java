package ru.dordedor.domofon.prodomofon.ui.viewmodel;

/**
 * An error for the view: a string resource, or a message that replaces it when set.
 */
public class RequestError {
    private final int errorRes;
    private String errorMessage;

    public RequestError(int errorRes) {
        this.errorRes = errorRes;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean hasMessage() {
        return errorMessage != null && !errorMessage.isEmpty();
    }
}
