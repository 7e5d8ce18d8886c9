/*
 * Tests sign-up by invitation key. A key that StubServer accepts opens EditProfileActivity in
 * driver sign-up mode. The form refuses to save until a signature is added; after that it saves
 * the new driver locally and on the server, then opens carrier choice. An unknown key only shows
 * an error toast and starts nothing.
 */
package com.pellenex.eld.authentication.invite;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.carrier.SelectCarrierActivity;
import com.pellenex.eld.authentication.editprofile.EditProfileActivity;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.webservice.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.pellenex.eld.authentication.SignIn.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @Before
    public void setUp() {
        // Storage permission is granted before any screen starts; tearDown stops the server after
        // each test.
        shadowOf(SignIn.phone()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void invitationKeyLeadsToSignUpThatSavesTheNewDriver() throws Exception {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        SignIn.type(invite, R.id.invite_key, "NEWDRIVE");
        invite.findViewById(R.id.join).performClick();
        Intent intent = next(invite);
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The sign-up intent must carry type 911 and the DRIVER user type.
        assertEquals(911, intent.getIntExtra("type", 0));
        assertEquals("DRIVER", intent.getStringExtra("user_type"));

        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // fillSignUp fills every field except the signature, which the first save attempt checks
        // for.
        SignIn.fillSignUp(profile);

        profile.findViewById(R.id.ok).performClick();   // no signature yet
        assertEquals(View.VISIBLE, profile.findViewById(R.id.text_invalid_signature).getVisibility());
        assertEquals(profile.getString(R.string.message_invalid_fields), ShadowToast.getTextOfLatestToast());

        SignIn.addSignature(profile);
        profile.findViewById(R.id.ok).performClick();
        // With the signature added, saving must move on to carrier choice.
        intent = next(profile);
        assertEquals(SelectCarrierActivity.class.getName(), intent.getComponent().getClassName());
        User user = User.getPrimaryUser();
        // The login and license number come from the form that fillSignUp filled, not from the
        // invitation key.
        assertEquals("NEWDRV", user.getLogin());
        assertFalse(user.getUserToken().isEmpty());
        assertEquals("TX5550001", user.getPerson().getDriver().getLicenseNumber());
        // Sign-up also stores the password locally, so offline login works at once.
        assertEquals("NEWDRV", User.loginOffline("NEWDRV", "secret1").getLogin());
        // The server's new user row must carry a signature path.
        assertTrue(StubServer.get().rows("users").stream().anyMatch(u -> u.get("login").getAsString().equals("NEWDRV")
                && u.getAsJsonObject("person").has("signaturePath")));
    }

    @Test
    public void unknownInvitationKeyIsRefused() throws Exception {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        SignIn.type(invite, R.id.invite_key, "AAAAAAAA");
        invite.findViewById(R.id.join).performClick();
        // Waits for any toast, then checks that it is the invitation error and that no screen was
        // started.
        SignIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(invite.getString(R.string.message_invitation_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(invite).getNextStartedActivity());
    }
}
