/*
 * Top-level body for UserAPI.insertUserFromMobile. The constructor builds the whole user tree from
 * one type mnemonic, and the setters add the image strings and the join key before Gson serializes
 * it.
 */
package com.pellenex.eld.webservice.user.signup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the sign-up call: the new user, the Base64 photo and signature, and the invitation
 * (join) key.
 */
public class NewUserRequest implements Serializable {

    @SerializedName("signature")
    private String signature;

    @SerializedName("image")
    private String image;

    @SerializedName("user")
    private NewUser user;

    @SerializedName("joinKey")
    private String joinKey;

    /**
     * Fields that no setter has filled stay null, and Gson's default settings leave them out. A
     * request without a photo therefore has no image key at all.
     */
    public NewUserRequest(String typeMnemonic) {
        user = new NewUser(typeMnemonic);
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setJoinKey(String joinKey) {
        this.joinKey = joinKey;
    }

    public NewUser getUser() {
        return user;
    }
}
