/*
 * Holds one page of the support chat as Gson parses it. The page's SupportMessage objects are
 * unmanaged here, not Realm rows. A missing key leaves null or 0.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of GET sms/my.
 */
public class SupportMessageResponse {
    @Expose @SerializedName("supportMessages") private List<SupportMessage> supportMessages;
    @Expose @SerializedName("total") private int total;

    public List<SupportMessage> getSupportMessages() { return supportMessages; }
    public void setSupportMessages(List<SupportMessage> supportMessages) { this.supportMessages = supportMessages; }

    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
}
