/*
 * Request body for editing a user: signature, image, join key and a nested EditUser. The
 * constructor creates the nested user from a login. setUser(User) then copies the id, the person's
 * fields and either the driver license data or the available zone into that object.
 */
package com.pellenex.eld.webservice.user.edit;

import com.google.gson.annotations.SerializedName;
import com.pellenex.eld.webservice.user.User;

import java.io.Serializable;

public class EditUserRequest implements Serializable {

    @SerializedName("signature")
    String signature;

    @SerializedName("image")
    String image;

    @SerializedName("user")
    EditUser user;

    @SerializedName("joinKey")
    String joinKey;

    public EditUserRequest(String login) {
        // Built here so that setUser(User) has an object to write into. Replacing it with null
        // through setUser(EditUser) makes the later copy throw.
        user = new EditUser(login);
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getJoinKey() {
        return joinKey;
    }

    public void setJoinKey(String joinKey) {
        this.joinKey = joinKey;
    }

    public EditUser getUser() {
        return user;
    }

    public void setUser(EditUser user) {
        this.user = user;
    }

    public void setUser(User edit) {

        // Needs getPerson(), and for drivers getPerson().getDriver(), to return objects on both
        // the target and the source User.
        getUser().setLogin(edit.getLogin());
        getUser().setId(edit.getId());

        getUser().getPerson().setId(edit.getPerson().getId());

        // Drivers get their driver id and license state and number copied, and the available zone
        // is left as it was. Non-drivers get only the available zone, and the driver fields are
        // not touched.
        if(edit.isDriver()) {
            getUser().getPerson().getDriver().setId(edit.getPerson().getDriver().getId());
            getUser().getPerson().getDriver().setLicenseIssuingState(edit.getPerson().getDriver().getLicenseIssuingState());
            getUser().getPerson().getDriver().setLicenseNumber(edit.getPerson().getDriver().getLicenseNumber());
        } else {
            getUser().getPerson().setAvailableZone(edit.getPerson().getAvailableZone());
        }

        // Contact and name fields are copied for drivers and non-drivers alike.
        getUser().getPerson().setEmail(edit.getPerson().getEmail());
        getUser().getPerson().setFirstName(edit.getPerson().getFirstName());
        getUser().getPerson().setLastName(edit.getPerson().getLastName());
        getUser().getPerson().setPhoneNumber(edit.getPerson().getPhoneNumber());
    }
}
