/*
 * Tests LoginActivity against StubServer after setUp installs the phone with a token. The tests
 * cover online login, a wrong password, offline fallback when the server is unreachable, the
 * forgot-password screen and the server-status indicator. Most tests use SignIn.login to open the
 * screen and submit credentials, and SignIn.next to read the screen it starts. tearDown stops the
 * server after each test.
 */
package com.pellenex.eld.authentication.login;

import android.content.Intent;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.carrier.SelectCarrierActivity;
import com.pellenex.eld.authentication.forgotPass.ForgotPassActivity;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.webservice.status.ServerStatus;
import com.pellenex.eld.webservice.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.pellenex.eld.authentication.SignIn.login;
import static com.pellenex.eld.authentication.SignIn.next;
import static com.pellenex.eld.authentication.SignIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        SignIn.phone();
        SignIn.installToken();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void onlineLoginSavesUserWithTokensAndOpensCarrierChoice() throws Exception {
        // The login is typed in lower case, and the stored user's login is expected in upper case.
        LoginActivity activity = login("driver1", "driver1");
        Intent next = next(activity);
        assertEquals(SelectCarrierActivity.class.getName(), next.getComponent().getClassName());
        User user = User.getPrimaryUser();
        assertEquals("DRIVER1", user.getLogin());
        assertFalse(user.getUserToken().isEmpty());
        assertTrue(user.isLogged() && user.isForeground());
        // A successful online login also keeps the password for later offline login.
        assertEquals(user.getLogin(), User.loginOffline("DRIVER1", "driver1").getLogin());
        assertTrue(ServerStatus.isOnline());
    }

    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        LoginActivity activity = login("driver1", "nope");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's rejection shows the error_user_1 toast, no screen opens and no primary user
        // is saved.
        assertEquals(activity.getString(R.string.error_user_1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(User.getPrimaryUser());
    }

    @Test
    public void offlineLoginUsesLocalPasswordWhenServerIsDown() throws Exception {
        // Logs in online first so that local credentials exist; next consumes the started intent.
        next(login("driver1", "driver1"));
        // Starting and stopping a second server yields an address with nothing behind it; the
        // eld.server property then points the app there.
        String url = StubServer.start();
        StubServer.stop();
        System.setProperty("eld.server", url); // nothing answers there now
        // The toast record is cleared so the wait below sees only the toast from this attempt.
        ShadowToast.reset();
        User.resetLogin(); // as after a restart
        User.setPrimaryUser(null);

        LoginActivity activity = login("driver1", "wrong");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // With the server down, a wrong password is checked against the local one and rejected
        // with the local login error.
        assertEquals(activity.getString(R.string.message_error_login_usr), ShadowToast.getTextOfLatestToast());

        activity = login("driver1", "driver1");
        // The correct password passes the offline check and opens carrier choice as an online
        // login does.
        assertEquals(SelectCarrierActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("DRIVER1", User.getPrimaryUser().getLogin());
    }

    @Test
    public void forgotPasswordLinkSendsTheResetRequest() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.forgot_pass).performClick();
        Intent intent = next(activity);
        assertEquals(ForgotPassActivity.class.getName(), intent.getComponent().getClassName());
        ForgotPassActivity forgot = Robolectric.buildActivity(ForgotPassActivity.class, intent).setup().get();
        SignIn.type(forgot, R.id.email, "driver1@example.com");
        forgot.findViewById(R.id.button_send).performClick();
        // The forgot-password screen finishes once the reset request succeeds, and shows the
        // success toast.
        until(forgot::isFinishing);
        assertEquals(forgot.getString(R.string.message_success_reset_usr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverStatusTurnsGreenWhenTheServerAnswers() throws Exception {
        // Status is forced offline first, so a green tint can only come from this screen's own
        // check.
        ServerStatus.setIsOnline(false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppCompatRadioButton server = activity.findViewById(R.id.status_server);
        int green = activity.getResources().getColor(R.color.green);
        // The tint list can be null before any status is applied, so it is checked for null before
        // its color is read.
        until(() -> CompoundButtonCompat.getButtonTintList(server) != null
                && CompoundButtonCompat.getButtonTintList(server).getDefaultColor() == green);
        assertTrue(ServerStatus.isOnline());
    }
}
