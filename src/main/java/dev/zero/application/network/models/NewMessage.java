/*
 * Request body built only through its constructor: all four fields are set there and there are no
 * setters. Gson then writes it out as the request JSON.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST sms/incoming: a message the user sends to support. date is ISO-8601 text.
 */
public class NewMessage {
    @Expose @SerializedName("text") private String text;
    @Expose @SerializedName("direction") private String direction;
    @Expose @SerializedName("source") private String source;
    @Expose @SerializedName("date") private String date;

    /**
     * No checks are made, so a null argument is kept, and Gson by default omits null fields from
     * the JSON.
     */
    public NewMessage(String text, String direction, String source, String date) {
        this.text = text;
        this.direction = direction;
        this.source = source;
        this.date = date;
    }

    public String getText() { return text; }
    public String getDirection() { return direction; }
    public String getSource() { return source; }
    public String getDate() { return date; }
}
