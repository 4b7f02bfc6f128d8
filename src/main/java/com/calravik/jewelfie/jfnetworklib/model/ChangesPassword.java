/*
 * Forms the request body of the change password call. The constructor fixes all three values and
 * Gson writes them under the annotated keys; with no getters or setters they cannot change
 * afterwards.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the change password call.
 */
public class ChangesPassword {

    @SerializedName("OldPassword")
    private String oldPassword;

    @SerializedName("NewPassword")
    private String newPassword;

    @SerializedName("ConfirmPassword")
    private String confirmPassword;

    public ChangesPassword(String oldPassword, String newPassword, String confirmPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }
}
