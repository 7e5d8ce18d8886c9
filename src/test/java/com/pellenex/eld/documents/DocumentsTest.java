/*
 * Tests DocumentListActivity and DocumentDetailActivity as a signed-in driver opens them from the
 * drawer, with StubServer holding the documents. uploadedEarlier puts a document on the server
 * through DocumentDetailInteractorImpl, so the list must sync it down. The tests then archive that
 * document, open it read-only and see its image, or create a new document from a gallery image and
 * see it come back on the list. Native graphics mode lets PNG bytes decode into real bitmaps,
 * whose widths tell which image a view shows.
 */
package com.pellenex.eld.documents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pellenex.eld.R;
import com.pellenex.eld.documents.detail.DocumentDetailActivity;
import com.pellenex.eld.documents.detail.DocumentDetailInteractorImpl;
import com.pellenex.eld.documents.detail.OnDocumentDetailListener;
import com.pellenex.eld.documents.list.DocumentListActivity;
import com.pellenex.eld.home.SignedInDriver;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.webservice.documents.Document;
import com.pellenex.eld.webservice.documents.FileDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents as a signed-in driver reaches them from the drawer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsTest extends SignedInDriver {

    @Before
    public void setUp() {
        // Both storage permissions are granted before any screen opens.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** A document the driver uploaded earlier (from another device): on the server only. */
    void uploadedEarlier(String title) throws Exception {
        // A 7 px wide red PNG, Base64 without line breaks, so the detail test can tell it apart by
        // its width.
        FileDocument file = new FileDocument();
        file.setTitle(title);
        file.setName("scan.png");
        file.setAccountId(1);
        file.setFile(android.util.Base64.encodeToString(png(7, 5, Color.RED), android.util.Base64.NO_WRAP));
        boolean[] done = new boolean[1];
        // Any callback of the proxy, success or error, sets done; the test only waits for the
        // upload to end.
        new DocumentDetailInteractorImpl().uploadDocument(user.getUserToken(), user.getId(), file, (OnDocumentDetailListener)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{OnDocumentDetailListener.class}, (p, m, a) -> done[0] = true));
        until(TICK, () -> done[0]);
    }

    /**
     * Kept so a test can pause and resume the list screen after another screen has been used.
     */
    ActivityController<DocumentListActivity> listScreen;

    DocumentListActivity listFromDrawer() throws Exception {
        listScreen = fromDrawer(R.id.nav_docs, DocumentListActivity.class);
        return listScreen.get();
    }

    /**
     * Counts the adapter's items, not the rows laid out on screen.
     */
    static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    /**
     * Presses the positive button of the latest dialog shown.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listSyncsAndArchivesADocument() throws Exception {
        uploadedEarlier("Insurance card");
        DocumentListActivity list = listFromDrawer();
        assertEquals(1, rows(list));
        assertEquals("Insurance card", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());

        row(list, 0).findViewById(R.id.menu).performClick();
        // The delete item's handler is called directly with the first stored document, after the
        // click that opens the popup.
        list.onMenuItemClick(0, Document.getList(user.getId()).get(0)); // the popup's delete item
        confirm();
        // Waits for the row to go once the server has answered.
        until(TICK, () -> rows(list) == 0);
        assertEquals(list.getString(R.string.document_deleted), ShadowToast.getTextOfLatestToast());
        // The server keeps the row and sets active to false, while the local list is emptied.
        assertFalse(StubServer.get().rows("documents").get(0).get("active").getAsBoolean());
        assertTrue(Document.getList(user.getId()).isEmpty());
    }

    @Test
    public void detailShowsTheDocumentsFile() throws Exception {
        uploadedEarlier("Registration");
        DocumentListActivity list = listFromDrawer();
        row(list, 0).findViewById(R.id.layout).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        DocumentDetailActivity detail = Robolectric.buildActivity(DocumentDetailActivity.class, open).setup().visible().get();

        EditText title = detail.findViewById(R.id.title);
        assertEquals("Registration", title.getText().toString());
        // An existing document opens read-only: the title is disabled and the save button is gone.
        assertFalse(title.isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.save).getVisibility());
        ImageView image = detail.findViewById(R.id.add_document);
        // Width 7 is the uploaded PNG, so this waits for the server's file rather than any other
        // image.
        until(TICK, () -> {
            Drawable d = image.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
        });
        // The progress wheel hides once loading is done.
        until(TICK, () -> detail.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
    }

    @Test
    public void uploadsANewDocumentWithAPhoto() throws Exception {
        DocumentListActivity list = listFromDrawer();
        list.findViewById(R.id.fab).performClick();
        DocumentDetailActivity detail = Robolectric.buildActivity(DocumentDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
        ((EditText) detail.findViewById(R.id.title)).setText("Bill of lading");

        // the photo, as the gallery hands it back
        detail.findViewById(R.id.add_document).performClick();
        // Item 1 of the source dialog is the one this test answers with a gallery result.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = png(6, 4, Color.RED);
        // The content URI returns the 6 px wide PNG when the screen opens it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
        // The result is sent to the activity the screen started for a result.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Width 6 shows the picked image was decoded and shown before saving.
        assertEquals(6, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.add_document)).getDrawable()).getBitmap().getWidth());

        detail.findViewById(R.id.save).performClick();
        // The screen finishes once the upload has succeeded.
        until(TICK, detail::isFinishing);
        assertEquals(detail.getString(R.string.document_saved), ShadowToast.getTextOfLatestToast());
        List<JsonObject> stored = StubServer.get().rows("documents");
        assertEquals(1, stored.size());
        assertEquals("Bill of lading", stored.get(0).get("title").getAsString());
        // accountId 1 is stored with the document.
        assertEquals(1, stored.get(0).get("accountId").getAsLong());

        // back on the list, the re-sync brings it in
        listScreen.pause().resume();
        synced(list);
        assertEquals("Bill of lading", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
    }
}
