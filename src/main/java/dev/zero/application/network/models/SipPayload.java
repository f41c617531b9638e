/*
 * Carries one incoming call's details from where they arrive into the call screen. Gson fills
 * every field by its JSON name. Because the class is Serializable, it crosses the intent extra
 * through Java serialization, so every field type must itself be serializable. The List field
 * holds the ArrayList Gson builds by default, and a missing key leaves it null.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Payload of an incoming video-intercom call (push data or launcher socket message): where the
 * call's SIP API and SIP account are, the call id, the address shown, and the images and stream
 * URLs. Serializable, as CallActivity gets it as an intent extra.
 */
public class SipPayload implements Serializable {
    /**
     * The serial version is pinned rather than computed, so adding or removing a field doesn't
     * change it by itself.
     */
    private static final long serialVersionUID = 1L;

    @Expose @SerializedName("socketUri") private String socketUri;
    @Expose @SerializedName("room") private String room;
    @Expose @SerializedName("user") private String user;
    /**
     * An int, unlike the long callId of service requests. A JSON number beyond int range fails to
     * parse.
     */
    @Expose @SerializedName("callId") private int callId;
    @Expose @SerializedName("address") private String address;
    @Expose @SerializedName("host") private String host;
    /**
     * Held as a long; any narrowing to an int port is left to the reader.
     */
    @Expose @SerializedName("port") private long port;
    /**
     * Travels inside the intent extra with the rest, since serialization writes every
     * non-transient field.
     */
    @Expose @SerializedName("password") private String password;
    @Expose @SerializedName("imagesList") private List<String> imagesList;
    @Expose @SerializedName("bannerImageUrl") private String bannerImageUrl;
    @Expose @SerializedName("backgroundImageUrl") private String backgroundImageUrl;
    @Expose @SerializedName("videoStreamUrl") private String videoStreamUrl;

    public String getSocketUri() { return socketUri; }
    public void setSocketUri(String socketUri) { this.socketUri = socketUri; }

    public String getRoom() { return room; }
    public void setRoom(String room) { this.room = room; }

    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }

    public int getCallId() { return callId; }
    public void setCallId(int callId) { this.callId = callId; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }

    public long getPort() { return port; }
    public void setPort(long port) { this.port = port; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public List<String> getImagesList() { return imagesList; }
    public void setImagesList(List<String> imagesList) { this.imagesList = imagesList; }

    public String getBannerImageUrl() { return bannerImageUrl; }
    public void setBannerImageUrl(String bannerImageUrl) { this.bannerImageUrl = bannerImageUrl; }

    public String getBackgroundImageUrl() { return backgroundImageUrl; }
    public void setBackgroundImageUrl(String backgroundImageUrl) { this.backgroundImageUrl = backgroundImageUrl; }

    public String getVideoStreamUrl() { return videoStreamUrl; }
    public void setVideoStreamUrl(String videoStreamUrl) { this.videoStreamUrl = videoStreamUrl; }

    /** Leaves out the password. */
    @Override
    public String toString() {
        // Also leaves out the banner, background and video stream URLs.
        return "SipPayload{socketUri=" + socketUri + ", room=" + room + ", user=" + user + ", callId=" + callId
                + ", address=" + address + ", host=" + host + ", port=" + port + ", imagesList=" + imagesList + "}";
    }
}
