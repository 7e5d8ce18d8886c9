/*
 * Shows one document or creates a new one. A Document passed under "current_document" opens
 * read-only, with its image downloaded into the image view and a delete menu; without it, tapping
 * the image picks a picture and save uploads it with a title. Uploads and deletes go through a
 * DocumentDetailPresenterImpl, whose results arrive through the DocumentDetailView callbacks that
 * toast and close the screen on success. initUI runs in onResume, so view setup and the image
 * download repeat each time the screen returns to the foreground.
 */
package com.pellenex.eld.documents.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.ImageUtil;
import com.pellenex.eld.util.image.ImageUtils;
import com.pellenex.eld.webservice.documents.ArchiveDocument;
import com.pellenex.eld.webservice.documents.Document;
import com.pellenex.eld.webservice.documents.FileDocument;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.user.account.AccountUser;

import timber.log.Timber;

public class DocumentDetailActivity extends BaseActivity implements DocumentDetailView, View.OnClickListener{

    private DocumentDetailPresenter mPresenter;

    @BindView(R.id.title)
    EditText mTitle;

    @BindView(R.id.add_document)
    ImageView mAddDocument;

    @BindView(R.id.save)
    Button mSave;

    @BindView(R.id.progress_wheel)
    ProgressBar mProgress;

    /**
     * Document being viewed, or null when creating one; callDialog reads its user id and creation
     * date, and is reachable only when it is set.
     */
    Document document;

    GeneralPrefManager mGeneralPrefManager;
    /**
     * Set once in onCreate from the missing extra; it decides read-only mode, whether save shows
     * and whether the delete menu is inflated.
     */
    boolean isNewDocument = false;
    User mUser;


    /**
     * Picked image as encoded by ImageUtils.bitmapToByteArray; set only in showCapturedImage and
     * sent as the file in confirm.
     */
    String fileDocument;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        document = (Document) intent.getSerializableExtra("current_document");

        setContentView(R.layout.activity_document);
        // No later step changes this flag, so every method can rely on it to tell viewing from
        // creating.
        if(document == null){
            isNewDocument = true;
        }

        ButterKnife.bind(this);

        mPresenter = new DocumentDetailPresenterImpl(this, this);

        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());

        mUser = User.getPrimaryUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initUI();
        initData();
        // Runs after initUI and initData on every resume, passing the offline message for
        // documents.
        verifyInternetConnection(R.string.message_documents_is_not_available_in_offline_mode, true);
    }

    @Override
    public void initUI() {
        super.initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.document));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        setupProgress();

        // Existing documents are read-only: the title can neither be edited nor focused, save is
        // hidden and no click listeners are set, so the image cannot be replaced.
        if (!isNewDocument) {
            mTitle.setEnabled(false);
            mTitle.setFocusable(false);
            mTitle.setText(document.getTitle());
            getFileDocument(document.getBucketName(), document.getFileName());
            mSave.setVisibility(View.GONE);
        } else {
            mSave.setOnClickListener(this);
            mAddDocument.setOnClickListener(this);
        }

        hideKeyboard();
    }

    private void setupProgress() {
        int color = getResources().getColor(R.color.primary_dark);
        // The multiplier's RGB channels are zero, so the spinner's own colours are wiped and only
        // the added primary_dark colour remains, tinting it a single colour.
        mProgress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, color));
    }

    private void getFileDocument(String bucketName, String documentName){
        Picasso picasso;

        // Bucket and file names are joined into the query without encoding, so they must already
        // be safe to place in a URL.
        String url = "https://ws.fleetlog.example/virtualFileSystem/download?bucketName=" + bucketName + "&"+ "destinationPath=" + documentName;

        // Picasso instance that adds authorization to the download, built with the install token
        // stored in the general preferences.
        picasso = ImageUtil.buildPicassoAuthDownloader(this, "MOBILE", "YOUR_CLIENT_SECRET", mGeneralPrefManager.getString("key_install_token").getOr(""));
        //load it
        mProgress.setVisibility(View.VISIBLE);

        // The spinner is hidden in both callbacks, so it never stays visible after a load ends,
        // whether or not the image arrived.
        picasso.load(url)
                .into(mAddDocument, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        mProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        mProgress.setVisibility(View.GONE);
                    }
                });

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.add_document:
                createAndShowDialogToPickImage();
                break;
            case R.id.save:
                // matches("") is true only for an empty title; a title of only spaces passes and
                // is uploaded.
                if(mTitle.getText().toString().matches("")) {
                    toast(getString(R.string.document_title_missing));
                }else{
                    confirm();
                }
                break;
        }
    }

    @Override
    public void showCapturedImage(Uri imageUri, boolean isCaptured) {
        super.showCapturedImage(imageUri, isCaptured);
        Timber.d("document.photoUri " + imageUri);
        // The image goes through getBitmapFromUri with 480 by 480 arguments, and that same bitmap
        // is both displayed and encoded, so what is uploaded matches what the user sees.
        Bitmap capturedImage = ImageUtils.getBitmapFromUri(this, imageUri, 480, 480);
        mAddDocument.setImageBitmap(capturedImage);
        fileDocument = ImageUtils.bitmapToByteArray(capturedImage);
    }

    private void confirm() {
        Account account = null;

        // Only drivers get an account here, taken from the first AccountUser in their list. Any
        // other user, or a driver with an empty list, leaves account null and gets the
        // invalid-account toast with no upload.
        if (mUser.isDriver()) {
            if (!mUser.getAccountsUser().isEmpty()) {
                account = ((AccountUser) mUser.getAccountsUser().get(0)).getAccount();
            }
        }

        if (account == null) {
            toast(R.string.invalid_account);
            return;
        }


        if (fileDocument == null) {
            createAndShowDialogToPickImage();
            return;
        }

        FileDocument document = new FileDocument();
        document.setTitle(mTitle.getText().toString());
        // Every upload uses the fixed name text.jpg; only the title, account id and file differ.
        document.setName("text.jpg");
        document.setAccountId(account.getId());
        document.setFile(fileDocument);
        Timber.d("document.getFile "+ fileDocument);
        Timber.d("document.getFile "+ document.getFile());
        // Sends the user's token and id with the document; the presenter answers through
        // onUploadSuccess or onUploadError.
        mPresenter.uploadDocument(mUser.getUserToken(), mUser.getId(), document);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so the permission prompt comes back whenever it was refused.
        if(!checkStoragePermission()) {
            requestStoragePermission();
        }
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    @Override
    public void onUploadSuccess(final Document document) {
        toast(getString(R.string.document_saved));
        goToDocumentsList();
    }

    @Override
    public void onUploadError() {
        toast(getString(R.string.document_save_fail));
    }

    @Override
    public void onArchiveSuccess(Document document) {
        toast(getString(R.string.document_deleted));
        goToDocumentsList();
    }

    @Override
    public void onArchiveError() {
        toast(getString(R.string.document_delete_fail));
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onDownloadError() {

    }

    @Override
    public void onDownloadSuccess(String document) {

    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    /**
     * Closes the screen after an upload or archive succeeds; System.gc only requests a collection
     * before finish.
     */
    public void goToDocumentsList() {
        System.gc();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only an existing document gets the delete menu, so callDialog never runs while document
        // is null.
        if(!isNewDocument){
            getMenuInflater().inflate(R.menu.menu_document, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                System.gc();
                finish();
                break;
            case R.id.delete:
                callDialog();
                break;
        }

        // Home still falls through to super after finish has been called.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.gc();
    }

    public void callDialog() {
        showDialogWithCallback(getString(R.string.delete_document_title), getString(R.string.delete_document_subtitle),
                getString(R.string.delete_document_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The archive request identifies the document by its owner's user id and
                        // creation date only; the dialog is dismissed right after the call starts,
                        // before any result arrives.
                        ArchiveDocument document = new ArchiveDocument();
                        document.setUserId(DocumentDetailActivity.this.document.getUserId());
                        document.setDateCreation(DocumentDetailActivity.this.document.getDateCreation());
                        mPresenter.archiveDocument(mUser.getUserToken(), document);
                        dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                    }
                });
    }



}
