/*
 * Lets the user pick a file, preview it and upload it under a generated name built from the
 * current time, the title field and, when signed in, the Plus profile. showFileChooser starts a
 * chooser with FILE_SELECT_CODE. onActivityResult, given that code, stores mUploadUri and shows
 * the upload button. startUpload builds the name and hands the URI to ContentHandler, which calls
 * back onUploaded or onNetworkError to close the progress dialog. A GoogleApiClient is connected
 * in onResume and disconnected in onDestroy, and isUserLoggedIn reads the profile only while it is
 * connected.
 */
package com.ixrito.app.viewmodel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.util.settings.Settings;

import java.io.InputStream;

public class UploadViewModel extends BaseViewModel implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ContentHandler.ContentListener {

    /**
     * Request code that onActivityResult checks to recognise the result of the chooser started by
     * showFileChooser.
     */
    private static final int     FILE_SELECT_CODE    = 878;


    private TextView                    mFileTitle;
    private TextView                    mUploadCounter;
    private EditText                    mTitle;
    private TextInputLayout             mTitleTextInputLayout;
    private View                        mBtnFileChooser;
    private ImageView                   mImageView;
    private View                        mBtnUpload;
    private GoogleApiClient             mGoogleApiClient;
    private ContentHandler              mContentHandler;
    private Uri                         mUploadUri;
    private ProgressDialog              mProgressDialog;
    /**
     * Upload type passed to ContentHandler.upload. It is set to 0 in the constructor and not
     * changed anywhere in this class.
     */
    private int                         mUploadType;
    /**
     * Current title text. It is loaded from Settings in initView, updated on every edit, turned to
     * null in startUpload when empty, and reread from the field after each successful upload.
     */
    private String                      mUploadText;
    private CollapsingToolbarLayout     mCollapsingToolbar;

    public UploadViewModel(MainActivity _context) {

        super(_context);

        mUploadText = null;
        mUploadType = 0;
        // The handler reports back through this class's ContentListener methods, chiefly
        // onUploaded and onNetworkError.
        mContentHandler = ContentHandler.createContentHandler(getActivity(), this);

        // initView builds a new client again, replacing this one.
        initGooglePlus();
    }

    @Override
    protected void initView(View _view){

        mFileTitle      = (TextView) _view.findViewById(R.id.upload_filename);
        mUploadCounter  = (TextView) _view.findViewById(R.id.upload_counter);
        mTitle          = (EditText) _view.findViewById(R.id.upload_title);
        mTitleTextInputLayout = (TextInputLayout) _view.findViewById(R.id.til);
        mTitleTextInputLayout.setHint(getString(R.string.upload_title_hint));

        // Prefills the title with the text saved at the previous upload.
        if (Settings.uploadUserName.get() != null) {
            mTitle.setText(Settings.uploadUserName.get());
        }
        mUploadText = Settings.uploadUserName.get();

        // keep mUploadText in sync with the title field
        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                mUploadText = s.toString();
            }
        });


        mImageView      = (ImageView) _view.findViewById(R.id.backdrop);
        mBtnFileChooser = _view.findViewById(R.id.btnChoose);
        mBtnFileChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
        mBtnFileChooser.requestFocus();

        if(mImageView != null) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFileChooser();
                }
            });
        }

        mBtnUpload      = _view.findViewById(R.id.btnUpload);
        mBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startUpload();
            }
        });

        // Shows the count kept in Settings, which onUploaded increments by one for each finished
        // upload.
        mUploadCounter.setText("uploaded: "+String.valueOf(Settings.itemsuploaded.get()));

        mCollapsingToolbar = (CollapsingToolbarLayout) _view.findViewById(R.id.collapsing_toolbar);
        if (mCollapsingToolbar != null) {
            mCollapsingToolbar.setTitle(getString(R.string.google_plus_title_text));
        }

        updateUI();

        // Replaces the client built in the constructor; onResume connects whichever one is
        // current.
        initGooglePlus();
    }

    private void startUpload() {

        // Hides the button at once; only onActivityResult shows it again, after a file is picked.
        mBtnUpload.setVisibility(View.GONE);

        // send the selected file to the server
        if (mUploadUri != null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.dialog_upload_file));
            mProgressDialog.setTitle(getString(R.string.dialog_save_please_wait));
            mProgressDialog.show();

            // Saves the raw title, before the empty-to-null and underscore changes below, so the
            // next initView shows it as typed.
            Settings.uploadUserName.set(mUploadText);


            if (mUploadText != null) {
                // An empty title counts as none, so the filename either gets no suffix or falls
                // back to the profile name.
                if (mUploadText.length() <= 0 || mUploadText.equalsIgnoreCase("")) {
                    mUploadText = null;
                }
            }


            String filename = String.valueOf(System.currentTimeMillis());
            String uploadText = mUploadText;
            if (mUploadText != null) {
                // Underscores become spaces, which keeps '_' free as the separator between the
                // timestamp, the gid part and the title.
                uploadText = uploadText.replace("_", " ");

            }

            // Non-null only while the client is connected; the gid prefix and the display-name
            // fallback apply only then.
            Person person = isUserLoggedIn();
            if (person != null) {

                if (uploadText == null) {
                    uploadText = String.valueOf(person.getDisplayName()).replace("_", " ");
                }
                // With title "my_cat" and profile id P, the name becomes T_gidP_my cat, where T is
                // the millisecond timestamp. With no title and no profile it stays T alone.
                uploadText = "gid" + person.getId() + "_" + uploadText;
            }

            if (uploadText != null) {
                filename += ("_" + uploadText);
            }

            // log to crashlytics answers
            Answers.getInstance().logCustom(new CustomEvent("Upload")
                            .putCustomAttribute("UPLOAD", filename)
            );


            try {
                // Encodes the whole name as URL-safe Base64 on one line, so spaces and other
                // characters survive in a filename, then adds .jpg whatever the real file type is.
                // If encoding throws, the plain name is uploaded without the extension.
                filename = Base64.encodeToString(filename.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                filename += ".jpg";
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The upload runs in ContentHandler. Its result comes back through onUploaded or
            // onNetworkError, which dismiss the progress dialog opened above.
            mContentHandler.upload(filename, mUploadType, mUploadUri, "unknown");

            if(mApplication != null && mApplication.getTracker() != null) {
                // The label is the normalised title, which reads as "null" when the title was
                // empty.
                mApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("UPLOAD")
                        .setAction("START_UPLOAD")
                        .setLabel(""+mUploadText)
                        .build());

            }

        } else {
            // Reached when no file has been picked yet, or after resetView cleared the last one.
            Toast.makeText(getActivity(), getString(R.string.upload_toast_fields_error), Toast.LENGTH_SHORT).show();
        }
    }


    protected void initGooglePlus() {

        // Requests the Plus API with the profile scope. The client is only built here; onResume
        // connects it.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope("profile"))
                .build();
    }

    public Person isUserLoggedIn() {

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Returns null whenever the client is not connected, so callers treat a missing
            // profile as signed out.
            return Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        }
        return null;
    }



    private void showFileChooser() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is allowed, although the result is decoded as a bitmap for the preview and
        // uploaded under a .jpg name.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // The result arrives at onActivityResult with FILE_SELECT_CODE. The catch covers
            // devices with no app that can handle the chooser.
            getActivity().startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.upload_choose)),
                    FILE_SELECT_CODE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.upload_toast_no_filemanager), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateUI() {

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Connects only when not already connected; isUserLoggedIn sees a profile once the
        // connection completes.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mGoogleApiClient != null) {
            // Pairs with the connect in onResume.
            mGoogleApiClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (FILE_SELECT_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            // Get the Uri of the selected file
            final Uri uri = data.getData();
            String path = data.getDataString();
            try {

                // A file that cannot be opened or decoded gives no preview but is still accepted
                // below, because failures here are only printed.
                InputStream imageStream = getActivity().getContentResolver().openInputStream(uri);
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                mImageView.setImageBitmap(selectedImage);

            }catch (Exception e) {
                e.printStackTrace();
            }


            if (uri != null) {
                try {
                    // Stored for startUpload; the URI string is also shown as the file name.
                    mUploadUri = uri;

                    if (mFileTitle != null && uri != null) {
                        mFileTitle.setText(uri.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mBtnUpload != null) {
                    // The upload button becomes visible only here, after a file is picked.
                    mBtnUpload.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public String getRealPathFromURI(Uri contentUri) {
        // Looks up the file path in the media DATA column of the first row the query returns.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    protected void initContent(View _view) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    protected void beforeInvalidate() {

    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected void afterInvalidate() {

    }

    @Override
    public void onContentReceived(ContentResult _result) {

    }

    @Override
    public void onContentError(ContentResult _result) {

    }

    @Override
    public void onNetworkError() {

        // Dismisses the dialog from startUpload. The upload button stays hidden and mUploadUri is
        // kept.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Toast.makeText(getActivity(), getString(R.string.upload_toast_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploaded() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Toast.makeText(getActivity(), getString(R.string.upload_toast_done), Toast.LENGTH_SHORT).show();

        // resetView clears the selection, so the next upload needs a new file.
        resetView();

        // The counter grows by one for each successful upload.
        Settings.itemsuploaded.set(Settings.itemsuploaded.get().longValue() + 1L);
    }

    private void resetView() {

        // the title field keeps its text for the next upload
        mUploadText = mTitle.getText().toString();
        // With the URI cleared, startUpload shows the error toast until a new file is chosen.
        mUploadUri = null;
        mFileTitle.setText("");
        if (mImageView != null) {
            // Restores the placeholder image in place of the preview.
            mImageView.setImageResource(R.drawable.upload_title);
        }
    }
}
