/*
 * Tests the My profile screen of driver1. setUp grants storage permission, installs the phone with
 * StubServer, logs in, syncs and picks a carrier from the carrier list. Each test opens the screen
 * through myProfile, which waits until the state and phone-code spinners have loaded. Each test
 * then makes one change, checks it in the server's "users" rows and in the local User, and checks
 * that offline login works with the current password.
 */
package com.pellenex.eld.authentication.editprofile;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.carrier.SelectCarrierActivity;
import com.pellenex.eld.authentication.changepass.ChangePassActivity;
import com.pellenex.eld.authentication.signature.SignatureActivity;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.webservice.user.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.pellenex.eld.authentication.SignIn.next;
import static com.pellenex.eld.authentication.SignIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile of a logged-in driver (My profile): edit and save, change the password. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(SignIn.phone()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignIn.installToken();
        // login returns the login screen, and next gives the intent it started for carrier choice;
        // that intent is kept to build the carrier screen after the sync.
        Intent carrier = next(SignIn.login("driver1", "driver1"));
        SignIn.sync();
        SignIn.tap(Robolectric.buildActivity(SelectCarrierActivity.class, carrier).setup().get().findViewById(R.id.recyclerview), "Demo Carrier");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private EditProfileActivity myProfile() throws Exception {
        // TYPE_EDIT_PROFILE opens the screen on the logged-in user rather than the sign-up form.
        Intent intent = new Intent().putExtra(EditProfileActivity.EXTRA_TYPE, EditProfileActivity.TYPE_EDIT_PROFILE);
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        Spinner states = profile.findViewById(R.id.state), codes = profile.findViewById(R.id.ddi);
        // The test waits for the spinners to reach their loaded sizes of 4 states and 3 codes, so
        // the form is filled before any field is read or typed.
        until(() -> states.getCount() == 4 && codes.getCount() == 3);
        return profile;
    }

    @Test
    public void editedProfileWithNewPhotoIsSavedOnServerAndDevice() throws Exception {
        EditProfileActivity profile = myProfile();
        assertEquals("John", SignIn.text(profile, R.id.firstName));
        assertEquals("Texas", ((Spinner) profile.findViewById(R.id.state)).getSelectedItem().toString());
        SignIn.type(profile, R.id.firstName, "Johnny");
        SignIn.type(profile, R.id.phone, "5125550111");
        File photo = new File(profile.getCacheDir(), "me.png"); // a picture in the gallery
        try (OutputStream out = new FileOutputStream(photo)) {
            // A 64 by 64 ARGB bitmap is written as PNG, so the screen has a real image file to
            // decode; PNG is lossless and ignores the quality of 100.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.profileImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from a file
        // The picker intent is captured so that receiveResult can match it to the pending request.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // RESULT_OK with the photo's file URI as data is what a gallery pick returns, and the
        // screen must show it as a bitmap.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(((ImageView) profile.findViewById(R.id.profileImage)).getDrawable() instanceof BitmapDrawable);
        profile.findViewById(R.id.ok).performClick();
        until(() -> profile.getString(R.string.message_success_update_usr).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Johnny", User.getPrimaryUser().getPerson().getFirstName());
        // The server row must carry the new first name, the new phone number and an uploaded photo
        // path starting with "1_image_".
        assertTrue(StubServer.get().rows("users").stream().anyMatch(u ->
                u.getAsJsonObject("person").get("firstName").getAsString().equals("Johnny")
                        && u.getAsJsonObject("person").get("phoneNumber").getAsString().equals("5125550111")
                        && u.getAsJsonObject("person").get("photoPath").getAsString().startsWith("1_image_")));
        // Saving the profile must keep the local password, so offline login with the upper-case
        // login still succeeds.
        assertEquals("DRIVER1", User.loginOffline("DRIVER1", "driver1").getLogin());
    }

    @Test
    public void passwordIsChangedOnServerAndKeptForOfflineLogin() throws Exception {
        EditProfileActivity profile = myProfile();
        profile.findViewById(R.id.changePass).performClick();
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class, next(profile)).setup().get();
        SignIn.type(change, R.id.currentPassword, "driver1");
        SignIn.type(change, R.id.password, "newpass1");
        SignIn.type(change, R.id.confirmPassword, "newpass1");
        change.findViewById(R.id.ok).performClick();
        // The server's success toast comes before the dialog that asks whether to keep the
        // password on the phone.
        until(() -> change.getString(R.string.update_password_success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // keep it on the phone
        until(change::isFinishing);
        // The server row for DRIVER1 must now hold the new password.
        assertTrue(StubServer.get().rows("users").stream().anyMatch(u ->
                u.get("login").getAsString().equals("DRIVER1") && u.get("password").getAsString().equals("newpass1")));
        // Answering yes above stores the new password locally, so offline login accepts it.
        assertEquals("DRIVER1", User.loginOffline("DRIVER1", "newpass1").getLogin());
    }

    @Test
    public void signatureRedrawnFromProfileIsSentToServer() throws Exception {
        EditProfileActivity profile = myProfile();
        profile.findViewById(R.id.button_signature).performClick();
        Intent intent = next(profile);
        // The signature screen gets a flag saying that it updates an existing signature.
        assertTrue(intent.getBooleanExtra("extra_update_signature", false));
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        SignIn.draw(signature);
        // SignIn.draw signs the pad; the screen finishes once the upload has completed.
        until(signature::isFinishing);
        assertEquals(signature.getString(R.string.message_success_update_signature), ShadowToast.getTextOfLatestToast());
        // The server's signature path must no longer be the account's original file name.
        assertTrue(StubServer.get().rows("users").stream().anyMatch(u -> u.get("login").getAsString().equals("DRIVER1")
                && !u.getAsJsonObject("person").get("signaturePath").getAsString().equals("1_signature.png")));
        // The local person record points to the new uploaded signature file.
        assertTrue(User.getPrimaryUser().getPerson().getSignatureFileUrl().contains("1_signature_"));
        assertEquals("DRIVER1", User.loginOffline("DRIVER1", "driver1").getLogin());
    }
}
