/*
 * Lets the user write an incident report about a garage, or general feedback, attach up to five
 * photos from the camera or a picker, and hand it all to an email app. The photos sit in one list
 * that ends with an add-placeholder until five images fill it. ImageAdapter draws that list as a
 * grid, and its cells call back into addImageObject and removeImageObject. Picked images are
 * re-encoded into numbered JPEG files by DecodeUriToFileAsyncTask, which reports to
 * decodeUriToFileComplete, while camera shots are written straight into a numbered file. send runs
 * validate, builds the email intent, and the send and stop flags decide whether the screen closes
 * once the email app returns.
 */
package com.pelrevio.android.parkeren.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.fragment.AddPhotoFragment;
import com.pelrevio.android.parkeren.utils.AppUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Activity that facilitates reporting incidents and feedback functionality.
 */
public class ReportIncidentActivity extends PelreVioBaseActivity
        implements View.OnClickListener, AddPhotoFragment.AddPhotoCallback {

    /**
     * Intent extra holding the Garage parcelable; outside feedback mode send reads
     * garage.getName(), so that mode expects this extra.
     */
    public static final String EXTRA_GARAGE = "GARAGE";
    /**
     * Boolean intent extra that switches the screen between feedback and incident reporting; when
     * absent it reads as false.
     */
    public static final String EXTRA_IS_FEEDBACK = "EXTRA_IS_FEEDBACK";

    private static final String TAG = ReportIncidentActivity.class.getName();
    static final int REQUEST_TAKE_PHOTO = 1;  // specifier for request to take photo from camera
    // specifier for request to pick photo from gallery running kitkat
    static final int REQUEST_GALLERY_KITKAT = 2;
    // specifier for request to pick photo from gallery running pre-kitkat
    static final int REQUEST_GALLERY_PRE_KITKAT = 3;
    // specifier for request to initiate sending action to email app
    static final int REQUEST_SEND = 4;

    /**
     * Set once in onCreate from the intent extras; it picks the title, hint, menu and email
     * template.
     */
    private boolean isFeedback;
    private Garage garage;
    private TextView title;
    private TextView contact;
    private TextView name;
    private TextView desc;
    private CheckBox keepMeInformed;
    private GridView imageGrid;
    private ImageAdapter mAdapter;
    /**
     * Set only after the email intent has been started, and cleared when its result arrives.
     */
    private boolean mSendInitiated; // whether sending to the email app was initiated
    /**
     * Set in onStop when a send is in progress, so a result can tell whether the email app really
     * covered this screen.
     */
    private boolean mStoppedAfterSent;

    // temp image file created for taking camera shots only
    private File tempCameraFile;

    // array list that holds added image objects and the placeholder object
    private final ArrayList<ImageObject> imageObjects = new ArrayList<>();
    /**
     * Counts grid entries, placeholder included: with five images the placeholder is dropped, so
     * five is also the image limit.
     */
    private final int MAX_IMAGE_COUNT = 5;
    private final String IMAGE_NAME_PREFIX = "image";
    private final String IMAGE_NAME_SUFFIX = ".jpg";
    /**
     * Last number used for image file names; createImageFile pre-increments it and never reuses a
     * number, so a cancelled or failed pick still uses one up.
     */
    private int imageCount = 0;
    /**
     * Side of one grid cell; the thumbnail and the corner button sizes are derived from it in
     * onCreate.
     */
    private int mChildSizeInPixel;
    private int mImageSizeInPixel;
    private int mDeleteSizeInPixel;
    /**
     * Progress dialog shown while a picked image is decoded; it is dismissed and cleared in
     * decodeUriToFileComplete.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Both operands are int, so the division truncates before the float conversion: width 1080
        // gives (1080 - 16) / 5 = 212.
        float widthInPixels = (displayMetrics.widthPixels - 16) / 5;
        mChildSizeInPixel = (int) widthInPixels;
        // The corner button takes a third of the cell and the thumbnail the rest: for a 212 px
        // cell that is 70 px and 142 px.
        mDeleteSizeInPixel = mChildSizeInPixel / 3;
        mImageSizeInPixel = mChildSizeInPixel - mDeleteSizeInPixel;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            isFeedback = extras.getBoolean(EXTRA_IS_FEEDBACK);
            garage = extras.getParcelable(EXTRA_GARAGE);
        }

        setContentView(R.layout.activity_report_incident);

        // The garage-specific hint is set first so that feedback mode, checked next, can overwrite
        // it.
        if (garage != null) {
            TextView desc = (TextView) findViewById(R.id.desc);
            desc.setHint(
                    getResources().getString(R.string.reportincident_desc_hint, garage.getName()));
        }

        if (isFeedback) {
            TextView desc = (TextView) findViewById(R.id.desc);
            desc.setHint(R.string.feedback_desc_hint);
            title = (TextView) findViewById(R.id.title);
            title.setText(R.string.general_feedback);
        } else {
            title = (TextView) findViewById(R.id.title);
            title.setText(R.string.general_incident_reporting);
        }

        // initialize placeholder object to enable adapter to show placeholder with logic
        imageObjects.add(new ImageObject(true));

        // The adapter is attached before the saved photos are restored below, since addImageObject
        // calls mAdapter.notifyDataSetChanged.
        imageGrid = (GridView) findViewById(R.id.imageGrid);
        mAdapter = new ImageAdapter(this, imageObjects);
        imageGrid.setAdapter(mAdapter);

        findViewById(R.id.send).setOnClickListener(this);
        desc = (TextView) findViewById(R.id.desc);
        // Lets the description wrap onto up to 30 lines instead of scrolling sideways.
        if (desc != null) {
            desc.setHorizontallyScrolling(false);
            desc.setLines(30);
        }

        contact = (TextView) findViewById(R.id.contact);
        name = (TextView) findViewById(R.id.name);
        keepMeInformed = (CheckBox) findViewById(R.id.keepMeInformed);

        // A recreated screen, as after the camera app was in front, gets back its photos, the
        // numbering and the file the camera writes into.
        if (savedInstanceState != null) {
            // Restoring imageCount keeps new file names from reusing the numbers of files already
            // in the list.
            imageCount = savedInstanceState.getInt("IMAGE_COUNT");
            String cameraPath = savedInstanceState.getString("CAMERA_FILE");
            tempCameraFile = cameraPath != null ? new File(cameraPath) : null;
            // Each saved path goes back through addImageObject, so its thumbnail is decoded again
            // from the file.
            for (String path : savedInstanceState.getStringArrayList("IMAGE_FILES")) {
                addImageObject(new File(path));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only file paths are saved, not bitmaps; the placeholder is skipped because onCreate adds
        // a fresh one.
        super.onSaveInstanceState(outState);
        ArrayList<String> paths = new ArrayList<>();
        for (ImageObject object : imageObjects) {
            if (!object.isPlaceHolder) {
                paths.add(object.file.getPath());
            }
        }
        outState.putStringArrayList("IMAGE_FILES", paths);
        outState.putInt("IMAGE_COUNT", imageCount);
        // The camera file is saved so that a camera result arriving after recreation can still
        // find the file it was written to.
        if (tempCameraFile != null) {
            outState.putString("CAMERA_FILE", tempCameraFile.getPath());
        }
    }

    /**
     * Feedback uses the home menu without its info item; incident reporting uses the main menu
     * without its refresh item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Get the default menu inflater
        if (isFeedback) {
            //Inflate the menu from xml
            getMenuInflater().inflate(R.menu.home_menu, menu);
            menu.removeItem(R.id.info);
        } else {
            //Inflate the menu from xml
            getMenuInflater().inflate(R.menu.menu, menu);
            menu.removeItem(R.id.refresh);
        }

        //Return menu
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                send();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera shot has already been written into tempCameraFile by the camera app, so it only
        // needs to be added; a cancelled shot leaves the empty file unused.
        if (requestCode == REQUEST_TAKE_PHOTO
                && resultCode == RESULT_OK) {
            if (resultCode == RESULT_OK && tempCameraFile != null) {
                addImageObject(tempCameraFile);
            }
        } else if ((requestCode == REQUEST_GALLERY_KITKAT || requestCode == REQUEST_GALLERY_PRE_KITKAT)
                && resultCode == RESULT_OK) {
            // create image file

            File file = createImageFile();

            // With no result intent there is no Uri to read, and without a target file there is
            // nowhere to write.
            if (data == null || file == null) {
                return;
            }

            final DecodeUriToFileAsyncTask decodeUriAsyncTask = new DecodeUriToFileAsyncTask(this, file);

            // The task is started before the dialog is assigned, but onPostExecute runs on this
            // same main thread afterwards, so it always finds the dialog field already set.
            decodeUriAsyncTask.execute(data.getData());
            dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.general_message_loading));
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(
                        DialogInterface dialogInterface) {
                    if (decodeUriAsyncTask != null) {
                        decodeUriAsyncTask.cancel(true);
                    }

                }
            });
            dialog.show();


        } else if (requestCode == REQUEST_SEND) {
            // The screen closes only when it was stopped while the email app was in front; if the
            // result comes back without a stop, the user stays here to retry.
            if (mSendInitiated && mStoppedAfterSent) {
                finish();
            }
            // Cleared on every send result, so a later stop is not taken as part of this send.
            mSendInitiated = false;

        }
    }

    @Override
    protected void onStop() {
        // Records, at each stop, whether a send was pending; a plain stop sets the flag back to
        // false.
        if (mSendInitiated) {
            mStoppedAfterSent = true;
        } else {
            mStoppedAfterSent = false;
        }
        super.onStop();
    }

    /**
     * One of the AddPhotoCallback methods; it does nothing when no app can handle the capture
     * intent.
     */
    @Override
    public void showCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // The file is created before the camera starts so its file Uri can be passed as
            // EXTRA_OUTPUT, where the camera app writes the full image.
            tempCameraFile = createImageFile();
            if (tempCameraFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempCameraFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * The other AddPhotoCallback method; each branch uses its own request code, and
     * onActivityResult handles both the same way.
     */
    @Override
    public void showGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showGalleryKitKat();
        } else {
            showGalleryPreKitKat();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Displays Gallery for the pre KitKat version.
     */
    private void showGalleryPreKitKat() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Wraps the GET_CONTENT intent in a chooser titled "Select", so the user picks which app
        // supplies the image.
        startActivityForResult(Intent.createChooser(intent, "Select"), REQUEST_GALLERY_PRE_KITKAT);
    }

    /**
     * Displays Gallery for KitKat version for selecting image
     */
    @TargetApi(19)
    private void showGalleryKitKat() {
        // OPEN_DOCUMENT with the openable category asks only for documents that can be opened as a
        // stream.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY_KITKAT);
    }

    /**
     * Creates a numbered .jpg file that can be attached to the email Intent
     */
    private File createImageFile() {
        File file = null;
        try {
            // The File is assigned before createNewFile, so if createNewFile throws, the log
            // records it and the same File object is still returned.
            file = new File(getExternalFilesDir(null), IMAGE_NAME_PREFIX + ++imageCount + IMAGE_NAME_SUFFIX);
            if (!file.exists()) file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "error while creating file", e);
        }

        return file;
    }

    private void send() {
        // Nothing is sent and nothing changes unless validate passes; each failure already shows
        // its own toast.
        if (validate()) {
            // email MIME type so that only email apps handle the intent
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The rfc822 type keeps the chooser to email apps, and SEND_MULTIPLE allows several
            // attachments.
            intent.setType("message/rfc822");

            final ArrayList<Uri> attachments = new ArrayList<>();
            // Only real images become attachments, each as a file Uri to its numbered JPEG; the
            // placeholder has no file and is skipped.
            for (ImageObject object : imageObjects) {
                if (!object.isPlaceHolder) {
                    // prepare uri's array list
                    final Uri uri = Uri.fromFile(object.file);
                    attachments.add(uri);
                }
            }

            // With no images the stream extra is left out altogether rather than sent as an empty
            // list.
            if (!attachments.isEmpty()) {
                intent.putExtra(Intent.EXTRA_STREAM, attachments);
            }

            if (isFeedback) {
                // The feedback template takes name, contact and description in that order; the
                // incident template also takes the garage name, between contact and description.
                String text = getResources().getString(R.string.feedback_email_template,
                        name.getText().toString(),
                        contact.getText().toString(),
                        desc.getText().toString());

                // The keep-me-informed line is appended after a blank line, below the filled
                // template.
                if (keepMeInformed.isChecked()) {
                    text += "\n\n" + getResources().getString(R.string.title_keep_me_informed);
                }

                intent.putExtra(Intent.EXTRA_TEXT, text);

                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string
                        .feedback_email_subject));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string
                        .feedback_email_to)});

            } else {

                String text = getResources()
                        .getString(R.string.report_incident_email_template,
                                name.getText().toString(),
                                contact.getText().toString(),
                                garage.getName(),
                                desc.getText().toString());

                if (keepMeInformed.isChecked()) {
                    text += "\n\n" + getResources().getString(R.string.title_keep_me_informed);
                }

                intent.putExtra(Intent.EXTRA_TEXT, text);

                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources()
                                .getString(R.string.report_incident_email_subject, garage.getName()));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string
                        .report_incident_email_to)});

            }

            // Started for a result so that onActivityResult with REQUEST_SEND can decide whether
            // to close this screen.
            startActivityForResult(intent, REQUEST_SEND);
            // Set after startActivityForResult; onStop then marks the stop caused by the email app
            // coming to the front.
            mSendInitiated = true;
        }
    }

    private boolean validate() {
        // The list always holds at least one entry, so fewer than two means only the placeholder
        // is left and no photo has been added.
        if (imageObjects.size() < 2) {
            Toast.makeText(this, R.string.validation_atleast_one_photo, Toast.LENGTH_SHORT).show();
            return false;
        } else if (desc.getText().toString().trim().length() < 20) {
            Toast.makeText(this, R.string.validation_min_desc_length, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Method to decode thumb bitmap from downscaled bitmap
     */
    private Bitmap getThumb(File file) {

        Bitmap bm = null;
        if (file == null) {
            Log.e(TAG, "imageObject is null. Cannot set pic");
            return bm;
        }

        // Decodes the file as a thumbnail and turns it upright using its EXIF orientation; it
        // returns null for a null file or when the EXIF data cannot be read.
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        bmOptions.inJustDecodeBounds = false;
        // A sample size of 2 halves each side, so a 4000 x 3000 photo decodes to 2000 x 1500 and
        // uses a quarter of the memory.
        bmOptions.inSampleSize = 2; // use downsampling
        bmOptions.inPurgeable = true;

        // Decode the JPEG file into a Bitmap
        bm = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);


        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            int rotation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Log.e("ExifInteface .........", "rotation =" + rotation);
            final Matrix m = new Matrix();

            // EXIF orientation values 3, 6 and 8 are the standard rotate-180, rotate-90 and
            // rotate-270 cases; any other value leaves the bitmap as decoded.
            if (rotation == 3) {
                m.postRotate(180);
                Log.e("in orientation", "" + rotation);
                // createBitmap with the matrix returns a rotated copy, and that copy replaces bm.
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            } else if (rotation == 6) {
                m.postRotate(90);
                Log.e("in orientation", "" + rotation);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            } else if (rotation == 8) {
                m.postRotate(270);
                Log.e("in orientation", "" + rotation);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            }

        } catch (IOException e) {
            // When the EXIF data cannot be read, the thumbnail is dropped and the grid cell shows
            // no image.
            bm = null;
        }

        return bm;
    }

    private void decodeUriToFileComplete(Response response, File file) {
        // The dialog is dismissed before the result is handled, so it goes away whichever outcome
        // arrives.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Only SUCCESS adds the file; on the other outcomes the file stays on disk but is left out
        // of the list and the email.
        switch (response) {
            case FAILED:
                Toast.makeText(this, R.string.general_msg_failed_to_import_image, Toast.LENGTH_SHORT).show();
                break;
            case SUCCESS:
                addImageObject(file);
                break;
            case INVALID_IMAGE:
                Toast.makeText(this, R.string.general_msg_not_valid_image, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Adds file object to the list before the placeholder and drops the placeholder once the list
     * exceeds MAX_IMAGE_COUNT
     *
     * @param file to add to list
     */
    private void addImageObject(File file) {
        // The thumbnail is decoded here on the main thread, once, and kept on the object for every
        // later getView.
        ImageObject object = new ImageObject();
        object.file = file;
        object.thumb = getThumb(file);
        // Inserting at size - 1 keeps the placeholder last: [P] becomes [A, P], then [A, B, P].
        imageObjects.add(imageObjects.size() - 1, object);
        // On the fifth image the list grows to six entries, so the trailing placeholder is removed
        // and exactly five images remain with no add cell.
        if (imageObjects.size() > MAX_IMAGE_COUNT) {
            imageObjects.remove(imageObjects.size() - 1);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Remove object from the list and also add placeholder ImageObject if not already present
     *
     * @param object to remove
     */
    private void removeImageObject(ImageObject object) {
        // Removal is by reference, so only this exact object leaves the list.
        imageObjects.remove(object);
        // add placeholder
        boolean hasAdd = false;
        for (ImageObject o : imageObjects) {
            if (o.isPlaceHolder) {
                hasAdd = true;
                break;
            }
        }

        // After removing from a full list of five images there is no placeholder, so one is
        // appended at the end, keeping it last for addImageObject.
        if (!hasAdd) {
            imageObjects.add(new ImageObject(true));
        }

        mAdapter.notifyDataSetChanged();
    }


    /**
     * Adapter that shows the added images and the placeholder button of this activity
     */
    class ImageAdapter extends BaseAdapter {

        /**
         * Used to inflate cells and to reach the fragment manager for the add-photo dialog.
         */
        private FragmentActivity activity;

        /**
         * The same list instance as the activity's, so changes made by addImageObject and
         * removeImageObject appear after notifyDataSetChanged.
         */
        private ArrayList<ImageObject> imageObjects;

        public ImageAdapter(FragmentActivity activity, ArrayList<ImageObject> imageObjects) {
            this.activity = activity;
            this.imageObjects = imageObjects;
        }

        @Override
        public int getCount() {
            return imageObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return imageObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; they shift whenever an image is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Chooses the cell type by the placeholder flag; both kinds inflate a fresh view on
            // every call and ignore convertView.
            return (imageObjects.get(position).isPlaceHolder) ? getButtonView(position, convertView,
                    parent) : getImageView(position, convertView, parent);
        }

        /**
         * Uses the same thumbnail layout as an image cell, but shows the add image in the middle
         * and puts the add badge in the corner slot that image cells use for delete.
         */
        public View getButtonView(int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(activity).inflate(R.layout.report_thumb_layout, parent, false);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mChildSizeInPixel,
                    mChildSizeInPixel);
            view.setLayoutParams(layoutParams);
            ImageView image = (ImageView) view.findViewById(R.id.thumb);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(mImageSizeInPixel,
                            mImageSizeInPixel);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            image.setLayoutParams(params);
            image.setImageResource(R.drawable.add_image);
            ImageView add = (ImageView) view.findViewById(R.id.delete);
            RelativeLayout.LayoutParams deleteparams =
                    new RelativeLayout.LayoutParams(mDeleteSizeInPixel,
                            mDeleteSizeInPixel);
            deleteparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            deleteparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            add.setLayoutParams(deleteparams);
            add.setImageResource(R.drawable.add_btn);
            // The whole cell opens the add-photo dialog, not only the corner badge.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPhoto();
                }
            });
            return view;
        }

        /**
         * Shows the stored thumbnail and wires the corner button to delete this entry.
         */
        public View getImageView(final int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(activity).inflate(R.layout.report_thumb_layout, parent, false);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mChildSizeInPixel,
                    mChildSizeInPixel);
            view.setLayoutParams(layoutParams);
            ImageView image = (ImageView) view.findViewById(R.id.thumb);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mImageSizeInPixel,
                    mImageSizeInPixel);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            image.setLayoutParams(params);
            image.setImageBitmap(imageObjects.get(position).thumb);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);
            RelativeLayout.LayoutParams deleteparams =
                    new RelativeLayout.LayoutParams(mDeleteSizeInPixel,
                            mDeleteSizeInPixel);
            deleteparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            deleteparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            delete.setLayoutParams(deleteparams);
            // The position is captured when the view is built and looked up again at click time;
            // notifyDataSetChanged after each removal rebuilds the cells with new positions.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeImageObject(imageObjects.get(position));
                }
            });

            return view;
        }

        /**
         * Checks writable external storage first because both the camera and the picker results
         * are saved as files there.
         */
        private void addPhoto() {
            // check if write is available before creating file and displaying dialog
            if (AppUtils.isExternalStorageWritable()) {
                AddPhotoFragment frag = new AddPhotoFragment();
                frag.show(activity.getSupportFragmentManager(), AddPhotoFragment.TAG);
            } else {
                Log.w(TAG, "external storage is not accessible to add photo");
                Toast.makeText(activity, R.string.general_external_storage_not_available, Toast
                        .LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Class to hold thumb image, corresponding file and booleam isPlaceHolder describing whether it is placeholder object. This is useful not to include object to email intent
     */
    static class ImageObject {

        File file;
        Bitmap thumb;
        boolean isPlaceHolder;

        /**
         * The no-argument form always builds a real image entry.
         */
        public ImageObject() {
            this(false);
        }

        public ImageObject(boolean isPlaceHolder) {
            this.isPlaceHolder = isPlaceHolder;
        }
    }

    /**
     * Asynctask that decodes the image picked from gallery and saves it as a JPEG file
     */
    class DecodeUriToFileAsyncTask extends AsyncTask<Uri, Void, ReportIncidentActivity.Response> {


        private File mImageFile;
        private Context mContext;

        DecodeUriToFileAsyncTask(Context context, File file) {
            this.mContext = context;
            this.mImageFile = file;
        }

        @Override
        protected ReportIncidentActivity.Response doInBackground(Uri... params) {

            // Only the first Uri is used; onActivityResult always passes exactly one.
            final Uri uri = params[0];
            ReportIncidentActivity.Response response;

            // Content whose type is known and not image/ is rejected at once; when the resolver
            // reports no type, decoding is attempted anyway and decides.
            if (mContext.getContentResolver().getType(uri) != null && !mContext.getContentResolver().getType(uri)
                    .toLowerCase().startsWith("image/")) {
                response = ReportIncidentActivity.Response.INVALID_IMAGE;
            } else {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    Bitmap bitmap = getBitmapFromUri(uri);

                    // A null bitmap means the content could not be decoded as an image, which is
                    // reported as invalid and not as a failure.
                    if (bitmap == null) {
                        response = ReportIncidentActivity.Response.INVALID_IMAGE;
                    } else {
                        out = new FileOutputStream(mImageFile);
                        // Writes a JPEG at quality 100, so images in any format the decoder
                        // accepts end up as .jpg attachments.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        response = ReportIncidentActivity.Response.SUCCESS;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "error while saving photo to file", e);
                    response = ReportIncidentActivity.Response.FAILED;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.e(TAG, "error while closing in stream", e);
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            Log.e(TAG, "error while closing out stream", e);
                        }
                    }

                    Log.i(TAG, "Uri: " + uri.toString());
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(ReportIncidentActivity.Response result) {
            // A cancelled task reports nothing, so the list and the dialog are left as they are.
            if (!isCancelled()) {
                decodeUriToFileComplete(result, mImageFile);
            }
        }

        /**
         * Decodes the whole image at full resolution through a read-only descriptor, which is
         * closed once decoding returns.
         */
        private Bitmap getBitmapFromUri(Uri uri) throws IOException {
            ParcelFileDescriptor parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(
                    uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return image;
        }


    }

    /**
     * Decoder response
     */
    enum Response {
        INVALID_IMAGE,
        FAILED,
        SUCCESS;
    }


}
