/*
 * Holds the parsed login answer. Gson fills all four fields by name, and a key missing from the
 * answer leaves null.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the login calls (users/confirm, users/login-by-phone): the access token and who it
 * belongs to.
 */
public class TokenResponse {
    @Expose @SerializedName("token") private String token;
    @Expose @SerializedName("userId") private String userId;
    @Expose @SerializedName("role") private String role;
    @Expose @SerializedName("phone") private String phone;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    @Override
    public String toString() {
        // Prints every field except token.
        return "TokenResponse{userId=" + userId + ", role=" + role + ", phone=" + phone + "}";
    }
}
