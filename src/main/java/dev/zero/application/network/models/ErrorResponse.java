package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body of an error answer from the API; paymentUrl comes only with 402.
 */
public class ErrorResponse {
    @Expose @SerializedName("message") private String message;
    @Expose @SerializedName("paymentUrl") private String paymentUrl;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getPaymentUrl() { return paymentUrl; }
    public void setPaymentUrl(String paymentUrl) { this.paymentUrl = paymentUrl; }
}
