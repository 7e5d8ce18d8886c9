/*
 * Shared base screen behaviour that the app's activities inherit. On every create and resume it
 * keeps the screen on, tints the system bars, sends the user back to the launch screen when login
 * is required and no primary user exists, and warns when automatic date/time or every location
 * provider is off. It also provides a toolbar setup, alert dialogs, two loading dialogs, a
 * camera-or-gallery image flow, share intents, runtime permission requests and date/time pickers.
 * Hooks such as showCapturedImage, onDateSelected and onLocationLoaded are empty here for
 * subclasses to override. The photoUri field, the permission flags and the stored dialog handles
 * carry state between one call and its later callback.
 */
package com.pellenex.eld.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.CallSuper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.pellenex.eld.BuildConfig;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.bluetooth.AGPScontrol;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.location.utils.LocationGPS;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.session.SessionTimoutService;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.user.HosRule;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.ColoredSnackbar;
import com.pellenex.eld.widget.MyProgressDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import timber.log.Timber;

/**
 * Subclasses are expected to call initUI after their content view is set, because it looks up
 * R.id.toolbar. The title, subtitle and toolbar-colour helpers dereference the support action bar,
 * so they only work once initUI has installed a toolbar.
 */
public class BaseActivity extends BaseMvvmActivity implements LocationGPS.LocationResult {

    /**
     * Null until initUI finds a view with id toolbar in the current layout.
     */
    public Toolbar mToolbar;

    /**
     * Captured in onCreateOptionsMenu and kept so updateMenuHosRule can swap its icon later. It
     * stays null when the menu has no HoS picker item.
     */
    protected MenuItem mMenuHoSRule;

    /**
     * Standard loading dialog used by onLoadingStart. Dismissing it leaves the reference in place,
     * and the next start replaces it.
     */
    private ProgressDialog progressDialog;
    MyProgressDialog mCustomProgress;
    /**
     * When false, onResume restarts the app if no primary user is stored. Screens shown before
     * login must set it to true through setCanBeUsedWithoutLogin.
     */
    boolean mCanBeUsedWithoutLogin = false;
    /**
     * Handles to the two warning dialogs, kept so each check can close its previous warning before
     * it may show a new one.
     */
    AlertDialog mAlertGPS;
    AlertDialog mAlertAutomaticDateAndTime;
    /**
     * Set when a camera or location action had to ask for permission first, so the matching grant
     * callback can run that action again.
     */
    boolean mRequestPermissionToPickCamera = false;
    boolean mRequestPermissionToGetLocation = false;
    /**
     * Dialog that dismissDialog closes. The dismissDialog calls inside the AlertDialog listeners
     * act on this field, not on the AlertDialog that was clicked.
     */
    MaterialDialog mMaterialDialog;
    /**
     * Both default to true, so choosing "not now" on either warning restarts the app unless a
     * subclass turns this off.
     */
    boolean mResetAfterCheckGPS = true;
    boolean mResetAfterCheckAutomaticDateAndTime = true;

    /**
     * Request codes for the permission requests. They must stay distinct because
     * onRequestPermissionsResult switches on them.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 1;
    private static final int PERMISSION_REQUEST_LOCATION = 2;
    private static final int PERMISSION_REQUEST_CAMERA = 3;

    /**
     * Positions in R.array.list_share_options. The array order must match these values for
     * showDialog2ShareImage to pick the right target.
     */
    protected static final int SHARE_ITEM_FACEBOOK = 0;
    protected static final int SHARE_ITEM_TWITTER = 1;
    protected static final int SHARE_ITEM_INSTAGRAM = 2;

    /**
     * Positions in R.array.list_pick_image, not request codes. The two activity request codes
     * below are the ones matched in onActivityResult.
     */
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_FILE = 1;
    private static final int CAPTURE_ACTIVITY_REQUEST_CODE = 100;
    private static final int SELECT_ACTIVITY_REQUEST_CODE = 200;
    /**
     * Target of the camera capture, written before the camera starts and read in onActivityResult.
     * The gallery result also overwrites it with the chosen content URI.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is kept on for as long as this window is visible.
        super.onCreate(savedInstanceState);
        Timber.d("OnCreate Base");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getColor(int) is the older resource call without a theme argument, kept here for the
        // support-library API range.
        setStatusBarColor(getResources().getColor(R.color.primary));
    }

    public void setTranslucentStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setToolbarColor(int color) {
        // Requires an action bar to have been set through initUI, otherwise getSupportActionBar
        // returns null. The same colour is then applied to the status bar.
        ColorDrawable colorDrawable = new ColorDrawable(color);
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        setStatusBarColor(color);
    }

    public void setStatusBarColor(int color) {
        // A new tint manager is built on every call, and it tints both the status bar and the
        // navigation bar with one colour.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(color);
    }

    public void initUI() {
        // If the layout has no toolbar view, no support action bar is set and the title helpers
        // cannot be used.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if(mToolbar != null){
            setSupportActionBar(mToolbar);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
    }

    public TextView getActionBarTextView(Toolbar toolbar,String value) {
        TextView subtitle = null;
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses, so a
            // subclass of Toolbar yields null. A missing field or a refused access also returns
            // null instead of throwing.
            Field f = toolbar.getClass().getDeclaredField(value);
            f.setAccessible(true);
            subtitle = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException ignored) {

        } catch (IllegalAccessException ignored) {

        }
        return subtitle;
    }

    public void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setSubtitle(String title) {
        // The subtitle view is styled after the text is set, so the field lookup finds a view that
        // already exists. If the lookup fails, the subtitle keeps its default font and padding.
        getSupportActionBar().setSubtitle(title);
        TextView tv = getActionBarTextView(mToolbar,"mSubtitleTextView");
        if (tv != null) {
            tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            // Top padding is forced to zero so the light subtitle sits closer to the title. The
            // other three paddings are kept.
            tv.setPadding(tv.getPaddingLeft(), 0, tv.getPaddingRight(), tv.getPaddingBottom());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets and AND-NOT clears only the translucent bit, leaving any other window flags
            // untouched.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The picker is opened for the HoS item, but super is still called and its result
        // returned, so subclasses and the framework also see the selection.
        if (item.getItemId() == R.id.menuitem_hos_picker) {
            openHoSRulePicker();
        }
        return super.onOptionsItemSelected(item);
    }

    ////////////////////////////////////////////////////////////
    ////////////////// Custom Dialogs //////////////////////////
    ////////////////////////////////////////////////////////////

    public void showDialog(String title, String message) {
        // Uses a no-op positive listener and a null negative listener, so the dialog has only an
        // OK button.
        showDialogWithCallback(title, message, getString(R.string.button_ok), v -> { }, null);
    }

    public void showDialogCustomView(View view) {
        // Stored in mMaterialDialog so that dismissDialog can close it later. Both buttons only
        // close the dialog.
        mMaterialDialog = new MaterialDialog(this)
                .setContentView(view)
                .setPositiveButton(R.string.button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });

        mMaterialDialog.show();
    }

    public AlertDialog showDialogWithCallback(String title, String message, String positiveButtonLabel,
                                              View.OnClickListener positiveActionPress, View.OnClickListener negativeActionPress) {
        // Same as the full version, with the negative label taken from R.string.cancel.
        return showDialogWithCallback(title, message, positiveButtonLabel, getString(R.string.cancel), positiveActionPress, negativeActionPress);
    }

    public AlertDialog showDialogWithCallback(String title, String message, String positiveButtonLabel, String negativeButtonLabel,
                                              final View.OnClickListener positiveActionPress, final View.OnClickListener negativeActionPress) {
        // Returns null while the activity is finishing, so callers that keep the result, such as
        // the warning checks, must allow a null handle.
        if (isFinishing()) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Each listener is called with a null View after the dialog is dismissed.
                // positiveActionPress is always invoked, so it must not be null.
                dialogInterface.dismiss();
                positiveActionPress.onClick(null);
            }
        });
        // A null negative listener means the dialog has no negative button at all.
        if (negativeActionPress != null) {
            builder.setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    negativeActionPress.onClick(null);
                }
            });
        }
        // Not cancelable, so back or an outside touch cannot close it. The user must press a
        // button, which guarantees one of the callbacks runs.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

    public void dismissDialog() {
        // Only the MaterialDialog from showDialogCustomView is closed here. AlertDialogs from
        // showDialogWithCallback dismiss themselves in their click handlers.
        if (mMaterialDialog != null && !isFinishing()) {
            mMaterialDialog.dismiss();
        }
    }


    ////////////////////////////////////////////////////////////
    ////////////////////// Activity Results ////////////////////
    ////////////////////////////////////////////////////////////
    public void createAndShowDialogToPickImage() {
        // Skipped while finishing. The chosen row index is matched against PICK_FROM_CAMERA (0)
        // and PICK_FROM_FILE (1), and any other index does nothing.
        if (isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_select).
                setItems(R.array.list_pick_image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case PICK_FROM_CAMERA:
                                pickImageFromCamera();
                                break;
                            case PICK_FROM_FILE:
                                pickImageFromFile();
                                break;
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    ///CAMERA//
    private void pickImageFromCamera() {
        // Without the permission, the flag is set and a request is made. onCameraPermissionGranted
        // then calls this method again. When a rationale toast is shown instead, no request is
        // made and the flag stays set.
        if (!checkCameraPermission()) {
            mRequestPermissionToPickCamera = true;
            requestCameraPermission();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The URI is kept in a field because the camera app writes the photo to EXTRA_OUTPUT, and
        // onActivityResult reads the file location from photoUri rather than from the result
        // intent.
        photoUri = getOutputMediaFileUri();
        if(photoUri == null){
            Toast.makeText(this,R.string.toast_cant_write_external_storage,Toast.LENGTH_LONG).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, CAPTURE_ACTIVITY_REQUEST_CODE);
    }

    private void pickImageFromFile() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.title_select))
                , SELECT_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes differ, so at most one of the two branches below runs for a given
        // result.
        if (requestCode == CAPTURE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if(photoUri == null){
                    Timber.i("photoUri "+(photoUri==null));
                    return;
                }
                try {
                    // The boolean true marks a camera capture. A NullPointerException gets one
                    // more attempt with the same URI, and a failure in that retry shows the error
                    // dialog.
                    showCapturedImage(photoUri, true);
                } catch (NullPointerException ne) {
                    try {
                        showCapturedImage(photoUri, true);
                    } catch (Exception e) {
                        showDialog(getString(R.string.title_error), getString(R.string.message_image_fail));
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // RESULT_CANCELED only shows a short toast. Any other non-OK code shows the error
                // dialog.
                Toast.makeText(this, R.string.message_action_canceled, Toast.LENGTH_SHORT).show();
            } else {
                showDialog(getString(R.string.title_error), getString(R.string.message_image_fail));
            }
        }

        if (requestCode == SELECT_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.i("Select result OK");
                try {
                    // A missing result Intent or Uri shows an error instead of reusing an earlier
                    // photoUri. A second failure in the retry also shows an error.
                    photoUri = data == null ? null : data.getData();
                    if (photoUri == null) {
                        showDialog(getString(R.string.title_error), getString(R.string.message_image_fail));
                        return;
                    }
                    // false marks an image picked from storage, as opposed to the camera capture
                    // above.
                    showCapturedImage(photoUri, false);
                } catch (NullPointerException ne) {
                    try {
                        showCapturedImage(photoUri, false);
                    } catch (Exception e) {
                        showDialog(getString(R.string.title_error), getString(R.string.message_image_fail));
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, R.string.message_action_canceled, Toast.LENGTH_SHORT).show();
            } else {
                showDialog(getString(R.string.title_error), getString(R.string.message_image_fail));
            }
        }
    }

    private Uri getOutputMediaFileUri() {
        try {
            Timber.d("getOutputMediaFileUri");
            // The authority is the package name plus ".provider", which must match the
            // FileProvider declared for the app. Any NullPointerException while building the URI
            // yields null, and pickImageFromCamera reports that with a toast.
            return FileProvider.getUriForFile(BaseActivity.this, getApplicationContext().getPackageName() + ".provider",getOutputMediaFile());
        } catch (NullPointerException e) {
            Timber.d("getOutputMediaFileUri NullPointerException");
            return null;
        }
    }

    private File getOutputMediaFile() {
        // The file goes in an "eld" folder under the shared public Pictures directory. Null is
        // returned if that folder is missing and cannot be created.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "eld");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Timber.e("failed to create directory");
                return null;
            }
        }
        // Locale.US keeps the digits in ASCII whatever the device language. The name has
        // one-second resolution, so two captures in the same second map to the same
        // IMG_yyyyMMdd_HHmmss.jpg file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * Hook for subclasses, called with true after a camera capture and false after a gallery pick.
     * The empty body ignores the image.
     */
    public void showCapturedImage(Uri photoUri, boolean data) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same fade used by startActivity when this screen is left with back.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity(Intent) from a subclass, including the settings and restart intents
        // below, gets a fade transition.
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    ////////////////////////////////////////////////////////////
    /////////////////////// SHARE //////////////////////////////
    ////////////////////////////////////////////////////////////

    public void showDialog2ShareImage(Bitmap bitmap, final Uri photoUri) {
        // The chosen row maps to SHARE_ITEM_* positions. Facebook receives the bitmap, while
        // Twitter and Instagram receive the URI.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_choose_share).
                setItems(R.array.list_share_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case SHARE_ITEM_FACEBOOK:
                                sharePhotoOnFacebook(bitmap);
                                break;
                            case SHARE_ITEM_TWITTER:
                                sharePhotoOnTwitter(photoUri);
                                break;
                            case SHARE_ITEM_INSTAGRAM:
                                postPhotoOnInstagram(photoUri);
                                break;
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Empty hook, so the Facebook option does nothing unless a subclass overrides it.
     */
    public void sharePhotoOnFacebook(Bitmap bitmap) { }

    public void postPhotoOnInstagram( Uri photoUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // NEW_TASK starts the target app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, photoUri);

            // Only default-category activities that accept an image ACTION_SEND are listed. The
            // first whose lowercased class name starts with com.instagram is pinned as the
            // explicit target.
            List<ResolveInfo> resInfoList =
                    getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean found = false;
            for (ResolveInfo info : resInfoList) {
                if (info.activityInfo.name.toLowerCase().startsWith("com.instagram")) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    found = true;
                    break;
                }
            }
            // With no match, or with any exception during the lookup or launch, the same "not
            // found" dialog is shown.
            if (found) {
                startActivity(intent);
            } else {
                showDialog(getString(R.string.title_attention),getString(R.string.share_no_instagram_found));
            }
        } catch (Exception e) {
            showDialog(getString(R.string.title_attention),getString(R.string.share_no_instagram_found));
        }
    }

    public void sharePhotoOnTwitter(Uri photoUri) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The stream is sent as image/jpeg along with a fixed text extra.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Text to share");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            shareIntent.setType("image/jpeg");

            List<ResolveInfo> resInfoList =
                    getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean found = false;
            for (ResolveInfo info : resInfoList) {
                // The match is a case-sensitive substring test on the activity class name, unlike
                // the lowercased prefix test used for Instagram.
                if (info.activityInfo.name.contains("twitter")) {
                    shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    found = true;
                    break;
                }
            }

            if (found) {
                startActivity(shareIntent);
            } else {
                showDialog(getString(R.string.title_attention),getString(R.string.share_no_twitter_found));
            }
        } catch (Exception e) {
            showDialog(getString(R.string.title_attention),getString(R.string.share_no_twitter_found));
        }
    }

    /**
     * Empty hook for subclasses to react to a completed share.
     */
    public void onShareSucess() {
    }

    ////////////////////////////////////
    //////// Custom Loading ////////////
    ///////////////////////////////////

    public void onLoadingStart() {
        // Any earlier loading dialog is closed first, so at most one is on screen. It cannot be
        // cancelled by the user, so onLoadingFinish must be called to remove it.
        if (isFinishing()) {
            return;
        }
        onLoadingFinish();
        progressDialog = new ProgressDialog(this, 5);
        progressDialog.setMessage(getString(R.string.title_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void onLoadingFinish() {
        // Does nothing while finishing. The isShowing check makes repeated calls harmless, and the
        // field keeps the dismissed dialog.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void onCustomLoadingStart() {
        if (isFinishing()) {
            return;
        }
        // Same single-instance rule as onLoadingStart, but using the app's MyProgressDialog.
        onCustomLoadingFinish();
        mCustomProgress = new MyProgressDialog(this, 5);
        mCustomProgress.setCancelable(false);
        mCustomProgress.show();
    }

    public void onCustomLoadingFinish() {
        // While finishing, the method returns before clearing the field. Otherwise the field is
        // reset to null, even when the dialog was not showing.
        if (isFinishing()) {
            return;
        }
        if (mCustomProgress != null && mCustomProgress.isShowing()) {
            mCustomProgress.dismiss();
        }
        mCustomProgress = null;
    }

    /**
     * Empty hook for subclasses.
     */
    public void showCancellableDialog(String title, String message) { }

    ////////////////////////////////////////////////////////////
    ////////////////////// Permissions /////////////////////////
    ///////////////////////////////////////////////////////////

    public boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        // When a rationale is due, only a toast is shown and no request is made. The user must
        // trigger the action again to be asked. The same pattern is used for camera and location.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Toast.makeText(this, R.string.message_request_storage_permission, Toast.LENGTH_LONG).show();

        } else {
            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_STORAGE);
        }
    }

    public boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Toast.makeText(this, R.string.message_request_camera_permission, Toast.LENGTH_LONG).show();

        } else {
            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);
        }
    }


    /**
     * Only fine location is checked and requested. Coarse location alone does not count as
     * granted.
     */
    public boolean checkLocationPermission() {
        // Verify that the fine location permission has been granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestLocationPermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            Toast.makeText(this, R.string.message_request_gps_permission, Toast.LENGTH_LONG).show();

        } else {
            // Location permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for a single permission, so only grantResults[0] is read. An empty
        // array, as returned for an interrupted request, is treated as a denial.
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE:
                // Received permission result for storage permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.message_storage_permission_granted, Toast.LENGTH_LONG).show();
                    onStoragePermissionGranted();
                } else {
                    Toast.makeText(this, R.string.message_storage_permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
            case PERMISSION_REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.message_location_permission_granted, Toast.LENGTH_LONG).show();
                    onLocationPermissionGranted();
                } else {
                    Toast.makeText(this, R.string.message_localtion_permission_denied, Toast.LENGTH_LONG).show();
                }
                break;

            case PERMISSION_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.message_camera_permission_granted, Toast.LENGTH_LONG).show();
                    onCameraPermissionGranted();
                } else {
                    Toast.makeText(this, R.string.message_camera_permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void onStoragePermissionGranted() {
    }

    public void onLocationPermissionGranted() {
        // Runs on every location grant, before the pending getUserLocation call is resumed.
        AGPScontrol.getInstance().initIfNeed();
        // The flag is cleared before the retry so that a repeated grant callback cannot fetch the
        // location twice.
        if (mRequestPermissionToGetLocation) {
            mRequestPermissionToGetLocation = false;
            getUserLocation();
        }
    }

    public void onCameraPermissionGranted() {
        // The flag is cleared before pickImageFromCamera runs again. That call now passes the
        // permission check and starts the camera.
        if (mRequestPermissionToPickCamera) {
            mRequestPermissionToPickCamera = false;
            pickImageFromCamera();
        }
    }

    public void getUserLocation() {
        if (checkLocationPermission()) {
            // This activity is passed as the LocationResult, so the result comes back through
            // onLocationLoaded. onPause removes this listener again.
            LocationGPS.getInstance().getLocation(getApplicationContext(), this);
        } else {
            mRequestPermissionToGetLocation = true;
            requestLocationPermission();
        }
    }

    public void alertSnackBar(View layouView, int message) {
        // The int overloads take a string resource id and the String overloads take literal text.
        // Both build a long snackbar that ColoredSnackbar styles as an alert or as info.
        showSnackAlert(Snackbar.make(layouView, message, Snackbar.LENGTH_LONG));
    }

    public void infoSnackBar(View layouView, int message) {
        showSnackInfo(Snackbar.make(layouView, message, Snackbar.LENGTH_LONG));
    }

    public void alertSnackBar(View layoutView, String message) {
        showSnackAlert(Snackbar.make(layoutView, message, Snackbar.LENGTH_LONG));
    }

    public void infoSnackBar(View layoutView, String message) {
        showSnackInfo(Snackbar.make(layoutView, message, Snackbar.LENGTH_LONG));
    }

    private void showSnackInfo(Snackbar snackbar) {
        ColoredSnackbar.info(snackbar).show();
    }

    private void showSnackAlert(Snackbar snackbar) {
        ColoredSnackbar.alert(snackbar).show();
    }

    public void hideKeyboard() {
        // Changes the window's soft input mode rather than calling the input method manager
        // directly.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    ////////////////////////////////////////////////////////////
    /////////////////////// Date and Time //////////////////////
    ////////////////////////////////////////////////////////////

    class MyDateSetListener implements DatePickerDialog.OnDateSetListener {

        /**
         * Calendar.getInstance starts from the current moment, so the current time of day is kept
         * and only the date changes. monthOfYear is zero-based, so 0 is January.
         */
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            onDateSelected(calendar);
        }
    }

    class MyTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        /**
         * Today's date and the current seconds and milliseconds are kept, and only hour and minute
         * are replaced. Picking 09:30 at 14:12:45 gives today 09:30:45.
         */
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            onTimeSelected(calendar);
        }
    }

    public void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        // The month comes from Calendar.MONTH, so it is already zero-based, as DatePickerDialog
        // expects.
        showDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void showDatePicker(long currentTimeMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);
        showDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void showDatePicker(int year, int month, int day) {
        new DatePickerDialog(this, new MyDateSetListener(), year, month, day).show();
    }

    public void showTimePicker() {
        // Equivalent to passing the current time to the overload below.
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        showTimePicker(currentTimeMillis);
    }

    public void showTimePicker(long currentTimeMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);
        showTimePicker(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public void showTimePicker(int hour, int minutes) {
        // The final true shows a 24-hour clock. The chosen time reaches onTimeSelected through
        // MyTimeSetListener.
        new TimePickerDialog(this, new MyTimeSetListener(), hour, minutes, true).show();
    }

    /**
     * Empty hooks that receive the Calendar built by the listener classes.
     */
    public void onDateSelected(Calendar calendar) {

    }

    public void onTimeSelected(Calendar calendar) {

    }

    ////////////////////////////////////////////////////////////
    ////////////////// Location Listener ///////////////////////
    ////////////////////////////////////////////////////////////
    @Override
    public void onLocationLoaded(Location location) {

    }

    /**
     * Empty hook for subclasses.
     */
    public void initData() {
    }

    ////////////////////////////////////////////////////////////
    ////////////////// Override Methods ///////////////////////
    ////////////////////////////////////////////////////////////

    @Override
    protected void onPause() {
        // Closes the custom loader and detaches this activity from LocationGPS, so no location
        // callback arrives while the screen is paused.
        super.onPause();
        onCustomLoadingFinish();
        LocationGPS.getInstance().disposeListener(this);
    }

    public void toast(String msg) {
        // Both overloads skip the toast while finishing. The int version takes a string resource
        // id.
        if (!isFinishing()) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void toast(int msg) {
        if (!isFinishing()) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void disableButtons(int[] imageViewsIDs, int[] textViewsIDs) {
        // The two arrays are paired by index and the loop runs over imageViewsIDs.length, so
        // textViewsIDs must be at least that long. Every listed id must exist in the layout.
        for (int i = 0; i < imageViewsIDs.length; i++) {
            ImageView imageView = findViewById(imageViewsIDs[i]);
            imageView.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView textView = findViewById(textViewsIDs[i]);
            textView.setTextColor(getResources().getColor(R.color.black_75));
        }
    }

    public void updateDutyStatus(int imageViewID, TextView textView) {
        ImageView imageView = findViewById(imageViewID);
        // Highlights one item with a red3 background and white text, the opposite of the reset
        // colours applied by disableButtons.
        imageView.setBackgroundColor(getResources().getColor(R.color.red3));
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The menu icon is refreshed first, because the HoS rule may have changed while this
        // screen was in the background.
        updateMenuHosRule();
        if (!mCanBeUsedWithoutLogin) {
            // If login is required and no primary user is stored, the app is restarted and the two
            // checks below are skipped.
            if (User.getPrimaryUser() == null) {
                resetApplication();
                return;
            }
        }

        // Both checks run on every resume, and each may show its own warning dialog.
        checkIfIsAutomaticDateAndTime();
        checkIfIsGPSActive();
    }

    public boolean checkIfIsAutomaticDateAndTime() {
        // The previous warning is closed first so that repeated resumes do not stack copies of the
        // same dialog.
        if (mAlertAutomaticDateAndTime != null && mAlertAutomaticDateAndTime.isShowing()) {
            mAlertAutomaticDateAndTime.dismiss();
            mAlertAutomaticDateAndTime = null;
        }

        // Skipped entirely in DEVELOP builds. Returns false whenever the warning is shown, even
        // before the user answers it.
        if (!DateUtils.isAutomaticDateAndTime(getContentResolver()) && !BuildConfig.DEVELOP) {
            mAlertAutomaticDateAndTime = showDialogWithCallback(getString(R.string.notice),
                    getString(R.string.message_automatic_date_time_disabled), getString(R.string.button_settings),
                    getString(R.string.not_now), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Settings opens the system date settings. Because the alert is shown
                            // again on the next resume, it reappears until automatic time is on.
                            dismissDialog();
                            startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialog();
                            // "Not now" restarts the app unless
                            // setResetAfterCheckAutomaticDateAndTime(false) has been called.
                            if(!isResetAfterCheckAutomaticDateAndTime())
                                return;
                            resetApplication();
                        }
                    });
            return false;
        } else {
            return true;
        }
    }


    public boolean checkIfIsGPSActive() {
        if (mAlertGPS != null && mAlertGPS.isShowing()) {
            mAlertGPS.dismiss();
            mAlertGPS = null;
        }

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The warning appears only when both the GPS and the network providers are off. Either one
        // being enabled counts as active.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mAlertGPS = showDialogWithCallback(getString(R.string.notice),
                    getString(R.string.message_gps_disabled), getString(R.string.button_settings),
                    getString(R.string.not_now), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialog();
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialog();
                            // As with the time check, "not now" restarts the app unless a subclass
                            // has disabled that through setResetAfterCheckGPS.
                            if(!isResetAfterCheckGPS())
                                return;
                            resetApplication();
                        }
                    });
            return false;
        } else {
            return true;
        }
    }

    private void resetApplication() {
        // Starts the app's launch activity with CLEAR_TOP, using the fade transition from the
        // startActivity override.
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);

        // Any screen other than HomeActivity or LoginActivity then ends the whole process with
        // System.exit(0), so only a fresh launch remains.
        if(!(this instanceof HomeActivity) && !(this instanceof LoginActivity)) {
            System.exit(0);
        }
    }

    public boolean isResetAfterCheckAutomaticDateAndTime() {
        return mResetAfterCheckAutomaticDateAndTime;
    }

    public void setResetAfterCheckAutomaticDateAndTime(boolean resetAfterCheckAutomaticDateAndTime) {
        mResetAfterCheckAutomaticDateAndTime = resetAfterCheckAutomaticDateAndTime;
    }

    public boolean isResetAfterCheckGPS() {
        return mResetAfterCheckGPS;
    }

    public void setResetAfterCheckGPS(boolean resetAfterCheckGPS) {
        mResetAfterCheckGPS = resetAfterCheckGPS;
    }

    public boolean canBeUsedWithoutLogin() {
        return mCanBeUsedWithoutLogin;
    }

    public void setCanBeUsedWithoutLogin(boolean canBeUsedWithoutLogin) {
        mCanBeUsedWithoutLogin = canBeUsedWithoutLogin;
    }

    ////////////////////////////////////////////////////////////
    ////////////////// Check Connectivity //////////////////////
    ////////////////////////////////////////////////////////////
    public void verifyInternetConnection(final int messageInCaseOfNoConnection, final boolean closeIfHasNoConneciton) {
        // The loading dialog stays up until Utilities reports back, and both outcomes close it
        // before doing anything else.
        onLoadingStart();
        Utilities.checkConnectivity(new Utilities.CheckConnectivityListener() {
            @Override
            public void onCheckConnectionSuccess() {
                onLoadingFinish();
            }

            @Override
            public void onCheckConnectionFailed() {
                onLoadingFinish();
                showAlertNoInternetConnection(messageInCaseOfNoConnection, closeIfHasNoConneciton);
            }
        });
    }

    private void showAlertNoInternetConnection(int message, final boolean closeIfHasNoConneciton) {
        // message is a string resource id. There is only an OK button, and when
        // closeIfHasNoConneciton is set it also finishes this activity.
        showDialogWithCallback(getString(R.string.title_attention), getString(message), getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                if (closeIfHasNoConneciton)
                    finish();
            }
        },null);
    }


    ////////////////////////////////////////////////////////////
    ////////////////////////// LOGOUT //////////////////////////
    ////////////////////////////////////////////////////////////
    public void logoutAndFinish() {
        // Only starts SessionTimoutService with no extras. This method does not finish the
        // activity itself.
        Intent intent = new Intent(this, SessionTimoutService.class);
        startService(intent);
    }


    ////////////////////////////////////////////////////////////
    ////////////////////// HoS Rules ///////////////////////////
    ////////////////////////////////////////////////////////////
    public void openHoSRulePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The two arrays are parallel, with row 0 for HOS_US and row 1 for HOS_CA. The clicked
        // position is passed to HosRule.getByIndex, so this order must match that lookup.
        final String itemsString[] = new String[] {
                getString(HosRule.HOS_US.getResName()),
                getString(HosRule.HOS_CA.getResName())
        };

        final int[] itemsFlag = new int[] {
                HosRule.HOS_US.getResDrawable(),
                HosRule.HOS_CA.getResDrawable()
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                itemsString) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);

                // The flag drawable is placed left of each row's text.
                textView.setCompoundDrawablesWithIntrinsicBounds(itemsFlag[position], 0, 0, 0);

                // 12dp converted to pixels
                int dp12 = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
                textView.setCompoundDrawablePadding(dp12);
                textView.setPadding(2 * dp12,
                        textView.getPaddingTop(),
                        textView.getPaddingRight(),
                        textView.getPaddingBottom());

                return view;
            }
        };

        builder.setTitle(R.string.title_select_hos_rules)
                .setAdapter(adapter, (dialog, position) -> {
                    HosRule rule = HosRule.getByIndex(position);
                    onHosSelected(rule);
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onHosSelected(HosRule rule) {
        // The rule is saved to preferences before onHosRuleUpdated and the EldObservables
        // notifications run, so those steps see the stored value when they call getHosRule.
        GeneralPrefManager.getDefault(this).setHosRule(rule);
        onHosRuleUpdated();

        EldObservables.getInstance().violationsUpdated();
        EldObservables.getInstance().hosRulesUpdate(rule);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The HoS item must already be in the menu when this runs. A subclass that inflates its
        // menu after calling super leaves mMenuHoSRule null.
        mMenuHoSRule = menu.findItem(R.id.menuitem_hos_picker);
        updateMenuHosRule();
        return super.onCreateOptionsMenu(menu);
    }

    private void updateMenuHosRule() {
        if (mMenuHoSRule != null) {
            mMenuHoSRule.setIcon(getHosRule().getResDrawable());
        }
    }

    public HosRule getHosRule() {
        // Read from preferences on each call rather than cached in the activity.
        return GeneralPrefManager.getDefault(this).getHosRule();
    }

    /**
     * Subclasses that override this must call super, or the menu icon will not follow the new
     * rule.
     */
    @CallSuper
    protected void onHosRuleUpdated() {
        updateMenuHosRule();
    }
}
