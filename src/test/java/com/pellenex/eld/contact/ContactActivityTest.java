/*
 * Fills the contact form of ContactActivity and taps the send menu item. It then checks that a
 * chooser was started around an ACTION_SEND intent whose subject and text are the two fields.
 */
package com.pellenex.eld.contact;

import android.content.Intent;
import android.widget.EditText;

import com.pellenex.eld.R;
import com.pellenex.eld.home.SignedInDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The contact form reached by a signed-in driver hands its subject and message to a mail app. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends SignedInDriver {

    @Test
    public void sendItemSendsSubjectAndMessage() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().visible().get();
        ((EditText) contact.findViewById(R.id.subject)).setText("Trailer lights");
        ((EditText) contact.findViewById(R.id.message)).setText("Left trailer light is out.");
        // The send menu item is clicked through the shadow, without an options menu on screen.
        shadowOf(contact).clickMenuItem(R.id.send);

        // The started activity is recorded, not launched; it is the chooser, with the mail intent
        // inside it.
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent comes from the chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Trailer lights", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Left trailer light is out.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
