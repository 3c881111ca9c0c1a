/*
 * Lets the user create a new recipient group or edit an existing one, showing the group's title,
 * photo and recipient list. onCreate reads the launching intent (group id, title, temp-photo
 * flag), loads the photo and attaches an adapter over unitedContacts. Each onResume either
 * refreshes one recipient after the system contact screen returns (UpdateContactTask) or asks for
 * permissions, whose grant runs LoadContactsTask to build the address-book and non-address-book
 * lists. Adding recipients or opening a phone-only recipient hands both lists to another activity
 * through the intent and finishes this one. Done runs GroupSaveTask; static flags in Constants and
 * temp photo files in private storage carry unsaved state.
 */
package com.telvovia.simpleblast.Activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telvovia.simpleblast.Activities.Base.BasePermissionActivity;
import com.telvovia.simpleblast.Adapters.CustomListViewForContacts;
import com.telvovia.simpleblast.Application.SimpleblastApplication;
import com.telvovia.simpleblast.Controllers.AddRecipientsController;
import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.ImageHelper;
import com.telvovia.simpleblast.Helpers.IntentHelper;
import com.telvovia.simpleblast.Helpers.MemoryCache;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.Helpers.ResponseHelper;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Helpers.Utils;
import com.telvovia.simpleblast.Managers.DBWritableManager;
import com.telvovia.simpleblast.Managers.GroupManager;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.Models.Contact;
import com.telvovia.simpleblast.Models.PhoneContact;
import com.telvovia.simpleblast.R;
import com.telvovia.simpleblast.Views.ListViewItemLayout;
import com.telvovia.simpleblast.Views.NonScrollListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Besides "groupID", the intent extras it reads are "type", "arrayCount", "arrayCountFromPhone",
 * "isDeletedArrayCount", "gettingContactsDetails", "scrollPos", "scrollIndex" and
 * "removeTempImage".
 */
public class GroupsAddActivity extends BasePermissionActivity {


    /**
     * Used for both the camera and the gallery launch; onActivityResult tells the two apart by the
     * returned intent's data and action.
     */
    private static final int SELECT_PICTURE_REQUEST_CODE = 1;
    /**
     * Permission request code for READ_CONTACTS; it arrives in onRequestPermissionsResult, not in
     * onActivityResult.
     */
    private static final int CONTACT_REQUEST = 1;
    /**
     * Requested first when taking a photo; a grant then asks for STORAGE_REQUEST, and only that
     * grant opens the camera.
     */
    private static final int CAMERA_REQUEST = 2;
    /**
     * Write access for the external folder that showCameraPreview creates for the captured photo.
     */
    private static final int STORAGE_REQUEST = 3;
    private static final int ACTIVITY_CONTACT = 5;
    private static final int ACTIVITY_ADD_PHONE_NUMBER = 7;
    /**
     * Recipients whose number, normalized by GetOnlyNumbers, is a key in contactsAll;
     * LoadContactsTask moves entries between this list and the next one to keep that split.
     */
    ArrayList contactsFromAddressBook = new ArrayList();
    /**
     * Recipients whose normalized number is not a key in contactsAll, such as numbers typed in by
     * hand.
     */
    ArrayList contactsNotFromAddressBook = new ArrayList();
    /**
     * The list the adapter shows, so a list view position is also an index into it; deletes and
     * the recipient tap handler both index it by position.
     */
    ArrayList unitedContacts = new ArrayList();
    /**
     * Used only for an existing group: recipients removed in this session, appended by
     * deleteRecipientsFromListView and passed to GroupManager.UpdateGroup and to the activities
     * opened from here.
     */
    ArrayList isDeleted = new ArrayList();
    /**
     * Set after the first LoadContactsTask, so a later resume keeps the edited lists instead of
     * reading the group and the intent again.
     */
    boolean contactsLoaded;
    /**
     * Copy of the title TextView taken by GetGroupName just before saving or opening another
     * activity.
     */
    String groupTitle = "";
    /**
     * Empty for a new group and set from the "groupID" extra when editing; it picks the save call,
     * the intent builder overloads, the isDeleted bookkeeping and the temp photo file name.
     */
    String groupID = "";
    /**
     * Overwritten from the "gettingContactsDetails" extra, set to false when a recipient is
     * tapped, and forwarded in every outgoing intent.
     */
    Boolean aboutGettingContactsDetailsValue = true;
    /**
     * Kept from onCreate so onResume and LoadContactsTask can read the launch extras later.
     */
    Intent intent;
    CustomListViewForContacts adapt;
    NonScrollListView list;
    TextView groupName;
    ImageView imageOption, imageSmallOption, image;
    View opacityView;
    RelativeLayout groupsBG, emptyListLayout;
    RelativeLayout listTitle;
    TextView groupAmountText;
    ProgressBar contactProgress;
    /**
     * Address book entries keyed by phone number; it is rebuilt in LoadContactsTask, on each
     * recipient tap and after UpdateContactTask so lookups follow the current address book.
     */
    private HashMap<String, PhoneContact> contactsAll;
    private static final int GROUP_IMAGE_DIALOG = 999;
    /**
     * Set by showCameraPreview and read back in onActivityResult when the result came from the
     * camera.
     */
    private Uri outputFileUri;
    /**
     * Screen width in pixels; the group photo is scaled to a square of this side, for example 1080
     * × 1080 on a 1080-pixel-wide screen.
     */
    Integer groupImageSize;
    /**
     * Application-wide bitmap cache; a successful save replaces the entry keyed by groupID with
     * newGroupImage.
     */
    private MemoryCache mMemoryCache;
    LinearLayout editGroupName;

    public GroupsAddActivity() {
    }

    @Override
    protected int getMenuResource() {
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_new_group_menu, menu);
        return true;
    }

    /**
     * contactForEdit is only non-empty after openContactView, so returning from the system contact
     * screen refreshes that one recipient instead of rerunning the whole load.
     */
    @Override
    protected void onResume() {
        Log.i("Launch", "onResume");
        super.onResume();
        if (!contactForEdit.isEmpty()) {
            new UpdateContactTask().execute((Void) null);
        } else {
            // Both default to 0 (top of the list) when absent; LoadContactsTask.onPostExecute
            // applies them with setSelectionFromTop.
            scrollPos = intent.getIntExtra("scrollPos", 0);
            scrollIndex = intent.getIntExtra("scrollIndex", 0);
            checkPermissons(REQUEST_STARTADDCONTACTS);
        }

    }

    /**
     * Routed through discardChanges so unsaved edits ask for confirmation instead of closing at
     * once.
     */
    @Override
    public void onBackPressed() {
        Log.i("Launch", "onBackPressed");
        discardChanges();
    }

    /**
     * Home falls through to super after discardChanges. Done saves only when
     * Constants.isNeedToSyncGroup marks a change; otherwise it clears the group sync flags and
     * closes without saving, so an untouched new group is never created.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ContentValues contentValues = new ContentValues();
        switch (item.getItemId()) {
            case android.R.id.home:
                discardChanges();
                break;
            case R.id.main_menu_done:
                // Captures the title before the task starts; GroupSaveTask.doInBackground reads it
                // again.
                GetGroupName();
                if (Constants.isNeedToSyncGroup) {
                    mSaveTask = new GroupSaveTask();
                    mSaveTask.execute((Void) null);
                    // Writes ShowTooltip "1" for the current user, the same row written in
                    // onCreate, onCreateDialog, showCameraPreview and showGallery.
                    contentValues.put("ShowTooltip", "1");
                    contentValues.put("UserId", UserManager.GetUserID(mContext));
                    DBWritableManager.UpdateChangeGroupPhotoHintStatusInDB(mContext, contentValues);
                } else {
                    Constants.setNeedToSyncGroups(false);
                    Constants.setNeedToSyncGroupsAfterLogin(false);
                    finish();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Views are looked up first, then the intent is read; groupID must be set before
     * UpdateGroupImage because the photo file name depends on it, and the adapter is created last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Launch", "onCreate");
        super.onCreate(savedInstanceState);
        activateBackMenu();
        groupName = (TextView) findViewById(R.id.group_name);
        editGroupName = (LinearLayout) findViewById(R.id.edit_group_name);
        setPageTitle("Add New Group");
        // Reset on every creation so number changes from an earlier group do not carry over;
        // goBack resets it again.
        Constants.changedNumbersIds = new ArrayList();
        list = (NonScrollListView) findViewById(R.id.contacts_list);
        emptyListLayout = (RelativeLayout) findViewById(R.id.empty_list_layout);
        listTitle = (RelativeLayout) findViewById(R.id.list_title);

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        contactProgress = (ProgressBar) findViewById(R.id.contactProgress);

        // Fades the progress bar to half opacity over the platform's short animation time, and the
        // end listener leaves the alpha at 0.5.
        contactProgress.animate().setDuration(shortAnimTime).alpha(0.5f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contactProgress.setAlpha(0.5f);
            }
        });
        TextView noItems = (TextView) findViewById(R.id.no_items);
        noItems.setText("No Contacts");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        imageSmallOption = (ImageView) findViewById(R.id.image_option_small);
        imageOption = (ImageView) findViewById(R.id.image_option);
        image = (ImageView) findViewById(R.id.group_icon);
        opacityView = findViewById(R.id.image_opacity);
        groupsBG = (RelativeLayout) findViewById(R.id.group_bg);
        groupAmountText = (TextView) findViewById(R.id.recipient_count);
        groupImageSize = displayMetrics.widthPixels;
        imageSmallOption.setOnClickListener(groupImageOptions());
        imageOption.setOnClickListener(groupImageOptions());
        registerForContextMenu(image);
        intent = getIntent();
        // The action bar title only depends on whether a group id was passed, not on its value.
        String title = "Add Group";
        if (intent.hasExtra("groupID"))
            title = "Edit Group";
        getSupportActionBar().setTitle(title);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecipientDialog();
            }
        });

        // Clear leftover temporary photos when the caller asks for it
        if (intent.hasExtra("removeTempImage")) {
            if (intent.getBooleanExtra("removeTempImage", false)) {
                removeTempPhotos();
            }
        }
        // Cleared first so a new group is identified by an empty id in every later check.
        groupID = "";
        String groupTitleText = "";
        if (intent.hasExtra("groupID")) {
            groupID = intent.getStringExtra("groupID");
            // A non-blank title from the intent wins, keeping a title edited before leaving for
            // another activity; an edited group falls back to its stored title and a new group
            // takes the intent value as is.
            if (TextInputController.IsNullOrBlank(IntentHelper.GetGroupTitleFromIntent(intent))) {
                groupTitleText = GroupManager.GetTitleOfEditableGroup(groupID, mContext);
            } else {
                groupTitleText = IntentHelper.GetGroupTitleFromIntent(intent);
            }
        } else {
            groupTitleText = IntentHelper.GetGroupTitleFromIntent(intent);
        }
        UpdateGroupImage();
        groupName.setText(groupTitleText);

        // Pressing OK marks the group as changed even if the text is unchanged, so back then asks
        // for confirmation and Done saves.
        editGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View inputTitleView = LayoutInflater.from(GroupsAddActivity.this).inflate(R.layout.input_dialog, null);
                final EditText input = (EditText) inputTitleView.findViewById(R.id.editText);
                input.setText(groupName.getText());
                MaterialDialog inputTitle = new MaterialDialog.Builder(mContext)
                        .title("Group Name")
                        .customView(inputTitleView, false)
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Constants.isNeedToSyncGroup = true;
                                groupName.setText(input.getText().toString());
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            }
                        })
                        .build();
                // Puts the cursor after the existing title so typing appends to it.
                input.setSelection(input.getText().length());
                // Requests the keyboard as soon as the dialog window shows.
                inputTitle.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                inputTitle.show();
            }
        });

        // The photo hint toast shows only for a new group and only while the stored hint status is
        // true; the status row is then updated.
        if (UserManager.GetChangeGroupPhotoHintStatus(mContext) && groupID.equals("")) {
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(this, "Change group's photo by tapping the group icon.", duration);
            toast.show();
            ContentValues contentValues = new ContentValues();
            contentValues.put("ShowTooltip", "1");
            contentValues.put("UserId", UserManager.GetUserID(mContext));
            DBWritableManager.UpdateChangeGroupPhotoHintStatusInDB(mContext, contentValues);
        }

        // The header color is picked from the title text once at creation, so renaming in the
        // dialog does not recolor it here.
        String titleColor = groupName.getText().toString();
        int colorGroup = Utils.pickColor(titleColor, mContext);
        groupsBG.setBackgroundColor(colorGroup);
        mMemoryCache = ((SimpleblastApplication) getApplication()).getCache();
        // unitedContacts is still the empty field value at this point;
        // LoadContactsTask.onPostExecute fills the adapter through refreshGroups, and this
        // setListViewHeightBasedOnItems call finds nothing to size.
        adapt = new CustomListViewForContacts(mContext, unitedContacts, this.getContentResolver(), this, mMemoryCache, groupID);
        Log.i("adapter", "start: " + new Date().toString());
        list.setAdapter(adapt);
        setListViewHeightBasedOnItems(list);
        Log.i("adapter", "end: " + new Date().toString());
    }

    /**
     * For a new group the name is "tempPhoto" plus an empty id, that is "tempPhoto.jpg". For an
     * existing group, say id 42, a readable "tempPhoto42.jpg" from an unsaved pick wins over the
     * file name GroupManager.LoadGroupImage returns.
     */
    private void UpdateGroupImage() {
        String fileName = "";
        if (TextInputController.IsNullOrBlank(groupID)) {
            fileName = "tempPhoto" + groupID + ".jpg";
        } else {
            Bitmap b = null;
            // Decodes only to learn whether the temp file exists and is readable; the bitmap
            // itself is not kept.
            try {
                FileInputStream fis = openFileInput("tempPhoto" + groupID + ".jpg");
                b = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (Exception e) {

                e.printStackTrace();
            }
            if (b != null) {
                fileName = "tempPhoto" + groupID + ".jpg";
            } else {
                fileName = GroupManager.LoadGroupImage(groupID, mContext);
            }
        }
        // A blank name, a missing file or an image that won't decode all end with the opacity
        // overlay hidden and no photo set.
        if (!TextInputController.IsNullOrBlank(fileName)) {
            FileInputStream fis2 = null;
            try {
                fis2 = openFileInput(fileName);
                Bitmap b1 = BitmapFactory.decodeStream(fis2);
                fis2.close();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                groupImageSize = displayMetrics.widthPixels;
                // Scales to a square of the current screen width, so a rotation that calls this
                // again resizes the photo.
                image.setImageBitmap(ImageHelper.getRoundedCornerBitmap(Bitmap.createScaledBitmap(b1, groupImageSize, groupImageSize, true), 0));
            } catch (Exception e) {
                opacityView.setVisibility(View.INVISIBLE);
                e.printStackTrace();
            }
        } else {
            opacityView.setVisibility(View.INVISIBLE);
        }
        updateImageButtons();
    }

    /**
     * Recomputes the list height for the new orientation and reloads the photo at the new screen
     * width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setListViewHeightBasedOnItems(list);
        UpdateGroupImage();
    }

    /**
     * Sizes the list inside its scrolling parent: full height in portrait, room for at most three
     * rows in landscape. Returns false without resizing when there is no adapter or it is empty.
     */
    public boolean setListViewHeightBasedOnItems(ListView listView) {
        listView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // The touch listener above is installed on every call, even when this returns false.
        if (adapt != null && adapt.getCount() > 0) {
            int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            boolean isLandscapeMode = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
            // Rotations 90 and 270 count as landscape; 0 and 180 count as portrait.
            if (!isLandscapeMode) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                listView.setLayoutParams(params);
                listView.requestLayout();
            } else {
                // Every row is assumed as tall as row 0. With a 120-pixel row, 2-pixel dividers
                // and 5 recipients, countItem is 3 and the height is 3 × 120 + 2 × 2 = 364.
                int countItem = 0;
                if (adapt.getCount() > 3) {
                    countItem = 3;
                } else {
                    countItem = adapt.getCount();
                }
                int totalHeight = 0;

                // Builds a throwaway row view from the adapter only to measure it with unbounded
                // specs.
                View mView = adapt.getView(0, null, listView);

                mView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                totalHeight += mView.getMeasuredHeight() * countItem;
                totalHeight += listView.getDividerHeight() * (countItem - 1);

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight;
                listView.setLayoutParams(params);
                listView.requestLayout();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on every resume that is not returning from the contact screen; contactsLoaded keeps the
     * later runs from reading the intent again.
     */
    @Override
    protected void onPermissionAllowed() {
        new LoadContactsTask().execute();
    }

    /**
     * Leaving goes through discardChanges, so a pending edit still shows the confirmation dialog.
     */
    @Override
    protected void onPermissionDenied() {
        onBackPressed();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_groups_add;
    }

    /**
     * The platform keeps a dialog created here for its id, so the hint row below is written only
     * when the photo dialog is first built, not on each showDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case GROUP_IMAGE_DIALOG:
                ContentValues contentValues = new ContentValues();
                contentValues.put("ShowTooltip", "1");
                contentValues.put("UserId", UserManager.GetUserID(mContext));
                DBWritableManager.UpdateChangeGroupPhotoHintStatusInDB(mContext, contentValues);
                return new MaterialDialog.Builder(this)
                        .title("Assign Group Photo")
                        .negativeText("Cancel")
                        .items(R.array.add_photo_options)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {

                                // Positions follow R.array.add_photo_options: 0 opens the camera
                                // flow and 1 the gallery.
                                switch (position) {
                                    case 0:
                                        showCamera();
                                        break;
                                    case 1:
                                        showGallery();
                                        break;
                                }
                            }
                        })
                        .build();
        }
        return null;
    }

    /**
     * Only the first result entry is checked because each request here asks for a single
     * permission; super still receives every result afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("groups", "onRequestPermissionsResult");
        switch (requestCode) {
            case CONTACT_REQUEST: {
                // A granted contacts permission continues straight to AddContactsActivity, as
                // openRecipientDialog would have.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAddContacts();
                }
                else {
                    Toast.makeText(this, R.string.contacts_disabled_error, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case CAMERA_REQUEST: {
                // Storage is requested next even when it is already granted; its own grant then
                // opens the camera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                }
                else {
                    Toast.makeText(this, R.string.camera_disabled_error, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case STORAGE_REQUEST: {
                // The last link of the camera chain started in showCamera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCameraPreview();
                }
                else {
                    Toast.makeText(this, R.string.storage_disabled_error, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * The large and small photo buttons both open the same dialog through this listener.
     */
    private View.OnClickListener groupImageOptions() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog(GROUP_IMAGE_DIALOG);
            }
        };
    }
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
    }

    /**
     * Each missing permission is requested and the method returns; the flow resumes in
     * onRequestPermissionsResult.
     */
    private void showCamera() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
            return;
        }
        // Reached only when camera permission is already granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
            return;
        }
        showCameraPreview();
    }
    /**
     * The camera writes the full image to a new "img_<milliseconds>.jpg" in the external
     * SimpleBlastPhoto folder, and its URI is kept for onActivityResult.
     */
    private void showCameraPreview() {
        File root = new File(Environment.getExternalStorageDirectory()
                + File.separator + "SimpleBlastPhoto" + File.separator);
        // mkdirs returns false when the folder already exists; the result is not needed because
        // the file is only named here, not created.
        root.mkdirs();
        String fname = "img_" + System.currentTimeMillis() + ".jpg";
        File sdImageMainDirectory = new File(root, fname);
        // getUriForFile needs a provider with authority "<package>.provider" declared in the
        // manifest and covering this path, or it throws IllegalArgumentException.
        outputFileUri = FileProvider.getUriForFile(
                mContext,
                mContext.getApplicationContext()
                        .getPackageName() + ".provider", sdImageMainDirectory);
        // EXTRA_OUTPUT makes the camera app save to that URI; the returned intent may carry no
        // data.
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(cameraIntent, SELECT_PICTURE_REQUEST_CODE);
        ContentValues contentValues = new ContentValues();
        contentValues.put("ShowTooltip", "1");
        contentValues.put("UserId", UserManager.GetUserID(mContext));
        DBWritableManager.UpdateChangeGroupPhotoHintStatusInDB(mContext, contentValues);
    }
    private void showGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, SELECT_PICTURE_REQUEST_CODE);
        ContentValues contentValues = new ContentValues();
        contentValues.put("ShowTooltip", "1");
        contentValues.put("UserId", UserManager.GetUserID(mContext));
        DBWritableManager.UpdateChangeGroupPhotoHintStatusInDB(mContext, contentValues);
    }

    /**
     * The large prompt shows while no photo is set, and the small edit button replaces it once one
     * is.
     */
    private void updateImageButtons() {
        if (image.getDrawable() == null) {
            imageOption.setVisibility(View.VISIBLE);
            imageSmallOption.setVisibility(View.INVISIBLE);
        } else {
            imageOption.setVisibility(View.INVISIBLE);
            imageSmallOption.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the recipient state off the UI thread, then wires the list on the UI thread. The
     * three list fields declared above are not read by the shown code.
     */
    public class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        final ArrayList namesArray = new ArrayList();
        final ArrayList phonesArray = new ArrayList();
        final ArrayList idsArray = new ArrayList();
        final HashMap<String, String> phoneIdArray = new HashMap<String, String>();
        ContentResolver cr;

        /**
         * Reads the address book first, so both reconciliation passes below test against the
         * current contacts.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            cr = getContentResolver();
            // cr is kept so the tap handler in onPostExecute can query the address book again.
            contactsAll = GroupManager.getContactsWithIdsFromAddressBook(cr);
            // Only the first run loads the stored recipients; without "type" the recipients come
            // from the database, with it they come from the intent further down.
            if (intent.hasExtra("groupID") && !contactsLoaded) {
                if (!intent.hasExtra("type"))
                    unitedContacts = GroupManager.GetEditableGroupUnitedContacts(mContext, groupID);
                // The count arrives as a string extra and is parsed; a non-numeric value throws
                // NumberFormatException.
                if (intent.hasExtra("isDeletedArrayCount")) {
                    isDeleted = IntentHelper.GetIsDeletedArrayFromIntent(intent, Integer.parseInt(intent.getStringExtra("isDeletedArrayCount")));
                }
            }
            // After the first run, or when no phone-number list came in, the non-address-book
            // recipients are derived from unitedContacts and contactsAll.
            if (intent.hasExtra("arrayCountFromPhone") && !contactsLoaded) {
                contactsNotFromAddressBook = AddRecipientsController.GetSelectedContactsWhichStoredInIntent(Integer.parseInt(intent.getStringExtra("arrayCountFromPhone")), intent, false);
            } else {
                if (unitedContacts.size() > 0)
                    contactsNotFromAddressBook = GroupManager.GetEditableGroupContactsNotFromAddressBook(unitedContacts, contactsAll);
            }
            // A "type" extra on the first run means AddContactsActivity or a similar screen passed
            // the address-book picks in the intent under "arrayCount".
            if (intent.hasExtra("type") && !contactsLoaded) {
                contactsFromAddressBook = AddRecipientsController.GetSelectedContactsWhichStoredInIntent(Integer.parseInt(intent.getStringExtra("arrayCount")), intent, true);
            } else {
                contactsFromAddressBook = GroupManager.GetEditableGroupContactsFromAddressBook(unitedContacts, contactsAll);
            }
            // A contact whose normalized number has left the address book is moved to the other
            // list, unless contains() already finds a matching entry there.
            ArrayList<Integer> removeInt = new ArrayList<Integer>();
            for (int i = 0; i < contactsFromAddressBook.size(); i++) {
                Contact contact = (Contact) contactsFromAddressBook.get(i);
                if (!contactsAll.containsKey(PhoneNumberFormatter.GetOnlyNumbers(contact.GetContactPhoneNumber()))) {
                    removeInt.add(i);
                    if (!contactsNotFromAddressBook.contains(contact))
                        contactsNotFromAddressBook.add(contact);
                }
            }
            // Remove from the highest index down so earlier removals don't shift later ones
            for (int k = removeInt.size() - 1; k >= 0; k--) {
                contactsFromAddressBook.remove((int) removeInt.get(k));
            }

            // The reverse pass moves entries that are now in the address book, so after both
            // passes each list agrees with contactsAll.
            ArrayList<Integer> removeIntNotFrom = new ArrayList<Integer>();

            for (int i = 0; i < contactsNotFromAddressBook.size(); i++) {
                Contact contact = (Contact) contactsNotFromAddressBook.get(i);
                if (contactsAll.containsKey(PhoneNumberFormatter.GetOnlyNumbers(contact.GetContactPhoneNumber()))) {
                    removeIntNotFrom.add(i);
                    if (!contactsFromAddressBook.contains(contact))
                        contactsFromAddressBook.add(contact);
                }
            }
            for (int k = removeIntNotFrom.size() - 1; k >= 0; k--) {
                contactsNotFromAddressBook.remove((int) removeIntNotFrom.get(k));
            }
            // unitedContacts is rebuilt from the two lists only when recipients came through the
            // intent. Otherwise it keeps the group's stored list read above, or stays empty for a
            // new group.
            if (intent.hasExtra("type"))
                unitedContacts = AddRecipientsController.UniteAllContactObjectsInOneArrayList(contactsFromAddressBook, contactsNotFromAddressBook);
            // Boolean.parseBoolean yields true only for "true" in any case, and false for null or
            // any other text.
            if (intent.hasExtra("gettingContactsDetails")) {
                aboutGettingContactsDetailsValue = Boolean.parseBoolean(intent.getStringExtra("gettingContactsDetails"));
            }
            // Set last, so a run that throws midway reads the intent again on the next resume.
            contactsLoaded = true;
            return null;
        }

        /**
         * A cancelled load leaves the screen rather than showing partial lists.
         */
        @Override
        protected void onCancelled() {
            mSaveTask = null;
            finish();
        }

        /**
         * Hides the progress bar, wires tapping and multi-select, then pushes unitedContacts into
         * the adapter and restores the saved scroll position.
         */
        @Override
        protected void onPostExecute(Void result) {
            mSaveTask = null;
            showProgress(false);

            // A tap finds the recipient by position in unitedContacts and opens either the system
            // contact screen or PhoneNumberContactInfoActivity.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    Contact contact = TextFormatHelper.as(Contact.class, unitedContacts.get(position));
                    // Any number other than the fixed string compared against below is looked up;
                    // that one only shows a toast.
                    String temp = PhoneNumberFormatter.GetOnlyNumbersInternational(contact.GetContactPhoneNumber());
                    if (!temp.equals("XXXXXXXXXX")) {
                        aboutGettingContactsDetailsValue = false;
                        GetGroupName();
                        // Reloaded on each tap so a contact added to the address book since
                        // loading is found.
                        contactsAll = GroupManager.getContactsWithIdsFromAddressBook(cr);
                        String contactIdOfTappedRecord = "";
                        // Both the plain number and "1" + number are tried, and the "1" form wins
                        // when both exist; for "5550102000" the keys checked are "5550102000" and
                        // "15550102000".
                        if (contactsAll.containsKey(temp))
                            contactIdOfTappedRecord = contactsAll.get(temp).getContactID();
                        if (contactsAll.containsKey("1" + temp))
                            contactIdOfTappedRecord = contactsAll.get("1" + temp).getContactID();
                        // scrollPos is the first visible row's top offset: a row scrolled 30
                        // pixels out of view with no padding gives -30, so setSelectionFromTop
                        // restores the exact spot.
                        scrollIndex = list.getFirstVisiblePosition();
                        View v1 = list.getChildAt(0);
                        scrollPos = (v1 == null) ? 0 : (v1.getTop() - list.getPaddingTop());
                        // An address-book match opens the system contact screen and remembers the
                        // position for UpdateContactTask; any other recipient goes to
                        // PhoneNumberContactInfoActivity with both lists and its index in
                        // contactsNotFromAddressBook.
                        if (!contactIdOfTappedRecord.isEmpty()) {
                            unitedContactForEdit = position;
                            openContactView(contactIdOfTappedRecord);
                        } else {
                            Intent phoneNumberContactInfoActivityIntent = new Intent(GroupsAddActivity.this, PhoneNumberContactInfoActivity.class);

                            phoneNumberContactInfoActivityIntent.putExtra("contactId", contact.GetContactID());
                            phoneNumberContactInfoActivityIntent.putExtra("scrollPos", scrollPos);
                            phoneNumberContactInfoActivityIntent.putExtra("scrollIndex", scrollIndex);
                            // An edited group also sends groupID and isDeleted; both branches
                            // finish this activity, so all state travels in the intent.
                            if (!TextInputController.IsNullOrBlank(groupID)) {
                                startActivity(IntentHelper.PutStringArrayIntoIntent(phoneNumberContactInfoActivityIntent, contactsNotFromAddressBook, groupTitle, contactsFromAddressBook, AddRecipientsController.FindRecipientIndexByPhoneNumber(contactsNotFromAddressBook,
                                        TextFormatHelper.as(Contact.class, unitedContacts.get(position)).GetContactName(), TextFormatHelper.as(Contact.class, unitedContacts.get(position)).GetContactPhoneNumber()), groupID, isDeleted, aboutGettingContactsDetailsValue));
                                finish();
                            } else {
                                startActivity(IntentHelper.PutStringArrayIntoIntent(phoneNumberContactInfoActivityIntent, contactsNotFromAddressBook, groupTitle, contactsFromAddressBook, AddRecipientsController.FindRecipientIndexByPhoneNumber(contactsNotFromAddressBook,
                                        TextFormatHelper.as(Contact.class, unitedContacts.get(position)).GetContactName(), TextFormatHelper.as(Contact.class, unitedContacts.get(position)).GetContactPhoneNumber()), aboutGettingContactsDetailsValue));
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Contact is incorrect!", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            // Modal multi-choice lets a long press open the contextual action bar handled by
            // MultiChoiceModeListener.
            list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            list.setMultiChoiceModeListener(new MultiChoiceModeListener());
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    ((ListViewItemLayout) view).onClick(view);
                    list.performItemClick(view, position, 0);

                    return true;
                }
            });
            // The empty second argument is the value UpdateContactTask replaces with the edited
            // contact id.
            adapt.refreshGroups(unitedContacts, "");
            setListViewHeightBasedOnItems(list);
            // Applies the scrollIndex and scrollPos read in onResume, both 0 unless the intent
            // carried them.
            list.setSelectionFromTop(scrollIndex, scrollPos);
            showOrHideEmptyList();
            // The count uses the list's item count, with a leading space for the layout.
            groupAmountText.setText(" " + String.valueOf(list.getCount()));
            // The edit tooltip shows once per process: it needs recipients, the static flag and a
            // false photo hint status, and then clears the flag.
            if (unitedContacts.size() > 0 && Constants.isNeedToShowTooltipForEdit && !UserManager.GetChangeGroupPhotoHintStatus(mContext)) {
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(GroupsAddActivity.this, "Tap a record for details or make a long tap to delete.", duration);
                toast.show();
                Constants.isNeedToShowTooltipForEdit = false;
            }
        }


    }

    /**
     * Drives the contextual action bar for deleting recipients and animates row check marks
     * through ListViewItemLayout.
     */
    public class MultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
        /**
         * True until the first checked-state change after the mode opens; that first change is not
         * animated or toggled here.
         */
        private boolean isFirstClick = true;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.menu_group_selection, menu);
            // adapt.isModeOn stays true from mode creation until onDestroyActionMode.
            adapt.isModeOn = true;
            isFirstClick = true;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete_btn:
                    // Read before mode.finish, because finishing the mode clears the list's
                    // checked positions.
                    SparseBooleanArray checked = list.getCheckedItemPositions();
                    deleteRecipientsFromListView(checked);
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return true;
            }
        }

        /**
         * Also clears isFirstClick, though onCreateActionMode sets it back to true for the next
         * mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            actionMode.finish();
            adapt.isModeOn = false;
            isFirstClick = false;
        }

        /**
         * Updates the "N selected" title and the tapped row's flags; after the first change the
         * row's own onClick toggles its visual state.
         */
        @Override
        public void onItemCheckedStateChanged(ActionMode mode,
                                              int position, long id, boolean checked) {
            int checkedCount = list.getCheckedItemCount();
            mode.setTitle(String.valueOf(checkedCount) + " selected");
            int firstListItemPosition = list.getFirstVisiblePosition();
            // Child views are only the visible rows, so the index is relative: position 12 with
            // first visible row 10 is child 2.
            ListViewItemLayout itemLayout = (ListViewItemLayout) list.getChildAt(position - firstListItemPosition);
            itemLayout.mAnimate = !isFirstClick;
            // mSilent is set once the last check is removed, that is when checkedCount is 0.
            if (checkedCount == 0) {
                itemLayout.mSilent = true;
            } else {
                itemLayout.mSilent = false;
            }
            if (!isFirstClick) {
                itemLayout.onClick(itemLayout);
            }

            isFirstClick = false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }

    /**
     * Copies the title TextView into groupTitle and logs instead of throwing on any exception.
     */
    void GetGroupName() {
        try {
            groupTitle = groupName.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes both lists, the title and the details flag to AddContactsActivity; an edited group
     * also passes groupID and isDeleted. This activity finishes, so the next screen must relaunch
     * it with the lists.
     */
    void openAddContacts() {
        Intent addContactsActivityIntent = new Intent(mContext, AddContactsActivity.class);
        GetGroupName();
        if (!TextInputController.IsNullOrBlank(groupID)) {
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, addContactsActivityIntent, contactsFromAddressBook, contactsNotFromAddressBook, groupTitle, groupID, isDeleted, aboutGettingContactsDetailsValue));
            finish();
        } else {
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, addContactsActivityIntent, contactsFromAddressBook, contactsNotFromAddressBook, groupTitle, aboutGettingContactsDetailsValue));
            finish();
        }
    }

    /**
     * Same hand-off as openAddContacts, but to AddPhoneNumberActivity, with no contacts permission
     * needed.
     */
    void openAddPhoneNumber() {
        Intent addPhoneNumberActivityIntent = new Intent(mContext, AddPhoneNumberActivity.class);
        GetGroupName();
        if (!TextInputController.IsNullOrBlank(groupID)) {
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, addPhoneNumberActivityIntent, contactsFromAddressBook, contactsNotFromAddressBook, groupTitle, groupID, isDeleted, aboutGettingContactsDetailsValue));
            finish();
        } else {
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, addPhoneNumberActivityIntent, contactsFromAddressBook, contactsNotFromAddressBook, groupTitle, aboutGettingContactsDetailsValue));
            finish();
        }

    }

    /**
     * Saves on a background thread and reports a ResponseStatus code to the UI thread. An edited
     * group sends unitedContacts and isDeleted to UpdateGroup; a new group sends the two split
     * lists to AddNewGroup.
     */
    public class GroupSaveTask extends AsyncTask<Void, Void, ResponseHelper.ResponseStatus> {
        private Exception lastException = null;

        /**
         * Runs on the UI thread when created in onOptionsItemSelected, so the dark half-opacity
         * progress overlay shows before the work starts.
         */
        GroupSaveTask() {
            progressBarOpacity = 0.5f;
            mProgressView.setBackgroundResource(R.color.colorBlack);
            showProgress(true);
        }

        /**
         * Reads the title again because the edit dialog can change it after Done's GetGroupName.
         */
        @Override
        protected ResponseHelper.ResponseStatus doInBackground(Void... voids) {
            GetGroupName();
            ResponseHelper.ResponseStatus responseStatus = ResponseHelper.ResponseStatus.Ok;
            if (!TextInputController.IsNullOrBlank(groupID)) {
                try {
                    Constants.setNeedToSyncGroups(true);
                    // A photo picked in onActivityResult raises this flag; it is cleared here once
                    // the group's photo status is marked "true".
                    if (Constants.isNeedToUpdateGroupPhoto()) {
                        Constants.setIsNeedToUpdateGroupPhoto(false);
                        GroupManager.UpdateGroupPhotoUpdationStatus(mContext, "true", groupID);
                    }
                    responseStatus = ResponseHelper.ResponseStatus.getInstanceFromCodeValue(GroupManager.UpdateGroup(mContext, groupTitle, unitedContacts, isDeleted, groupID, getContentResolver(), true));
                } catch (SimpleBlastInternalException e) {
                    lastException = e;
                } catch (SimpleBlastTimeoutException e) {
                    lastException = e;
                }
            } else {
                // Only the split lists are sent for a new group; unitedContacts is not.
                responseStatus = ResponseHelper.ResponseStatus.getInstanceFromCodeValue(GroupManager.AddNewGroup(mContext, groupTitle, contactsFromAddressBook, contactsNotFromAddressBook));
            }

            return responseStatus;
        }

        /**
         * Only Ok closes the screen; the two handled failure codes show a toast, and any other
         * code leaves the screen open with the progress hidden.
         */
        @Override
        protected void onPostExecute(ResponseHelper.ResponseStatus responseStatus) {
            mSaveTask = null;
            showProgress(false);

            // The switch lists only Ok, GroupNameIsEmpty and AlreadyExist.
            switch (responseStatus) {
                case Ok:
                    Constants.isNeedToSyncGroup = false;
                    Constants.setNeedToSyncGroups(true);
                    Intent addGroupsIntent = new Intent();
                    // When hosted in a parent activity the result is set on the parent, because
                    // that is the one whose caller receives it.
                    if (getParent() == null) {
                        setResult(RESULT_OK, addGroupsIntent);
                    } else {
                        getParent().setResult(RESULT_OK, addGroupsIntent);
                    }
                    // Records which group's image changed so other screens can refresh it from the
                    // cache.
                    Constants.groupIdToUpdateImage = groupID;
                    // newGroupImage is set only by a picked photo, so an unchanged photo leaves
                    // the cache as it was.
                    if (newGroupImage != null) {
                        mMemoryCache.removeBitmapFromMemCache(groupID);
                        mMemoryCache.addBitmapToMemoryCache(groupID, newGroupImage);
                    }
                    finish();
                    break;
                // The screen stays open so the user can change the title and tap Done again.
                case GroupNameIsEmpty:
                    Toast.makeText(mContext, "Group name is empty.", Toast.LENGTH_LONG).show();
                    break;
                case AlreadyExist:
                    Toast.makeText(mContext, "Group already exists. Please enter a different group name.", Toast.LENGTH_LONG).show();
                    break;
            }
        }

        /**
         * A cancelled save only hides the progress; the edits stay on screen.
         */
        @Override
        protected void onCancelled() {
            mSaveTask = null;
            showProgress(false);
        }
    }

    /**
     * Asks only when Constants.isNeedToSyncGroup marks a change; "KEEP EDITING" closes the dialog
     * and "DISCARD" runs goBack.
     */
    void discardChanges() {
        if (Constants.isNeedToSyncGroup) {
            new MaterialDialog.Builder(this)
                    .title("Confirm Navigation")
                    .content("Discard your changes and quit editing?")
                    .positiveText("KEEP EDITING")
                    .negativeText("DISCARD")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            goBack();
                        }
                    })
                    .show();
        } else {
            goBack();
        }
    }

    /**
     * Constants fields are static and outlive this activity, so each change flag is reset before
     * closing so the next screen does not see this session's edits.
     */
    void goBack() {
        Constants.isNeedToSyncGroup = false;
        Constants.isChanged = false;
        removeTempPhotos();
        Constants.changedNumbersIds = new ArrayList();
        Constants.setIsNeedToUpdateGroupPhoto(false);
        finish();
    }

    /**
     * deleteFile returns false for a missing file, and each name has its own try, so one failure
     * never skips the other; for a new group the second name is "tempPhoto.jpg".
     */
    private void removeTempPhotos() {
        try {
            mContext.deleteFile("tempGroupMainPhoto.jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Deletes the photo picked for this group id and not saved.
        try {
            mContext.deleteFile("tempPhoto" + groupID + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every checked row from unitedContacts and from the split list it belongs to, then
     * rebuilds the adapter and count.
     */
    private void deleteRecipientsFromListView(SparseBooleanArray checked) {
        // SparseBooleanArray keys are kept ascending, so walking i downward removes the highest
        // positions first; for checked rows 2 and 5, row 5 goes before row 2 shifts it.
        for (int i = checked.size() - 1; i >= 0; i--) {
            if (checked.valueAt(i)) {
                int pos = checked.keyAt(i);
                // FindRecipientAccessory decides from the position whether the row belongs to
                // contactsFromAddressBook or contactsNotFromAddressBook.
                if (AddRecipientsController.FindRecipientAccessory(pos, unitedContacts, contactsFromAddressBook, contactsNotFromAddressBook)) {
                    // Only an existing group records removals, since a new group has nothing
                    // stored to delete.
                    if (!TextInputController.IsNullOrBlank(groupID)) {
                        isDeleted.addAll(AddRecipientsController.MoveRecipientFromContactsToIsDeleted(contactsFromAddressBook, pos, unitedContacts));
                    }
                    contactsFromAddressBook = AddRecipientsController.DeleteRecipientFromArrayList(contactsFromAddressBook, pos, unitedContacts);
                } else {
                    if (!TextInputController.IsNullOrBlank(groupID)) {
                        isDeleted.addAll(AddRecipientsController.MoveRecipientFromContactsToIsDeleted(contactsNotFromAddressBook, pos, unitedContacts));
                    }
                    contactsNotFromAddressBook = AddRecipientsController.DeleteRecipientFromArrayList(contactsNotFromAddressBook, pos, unitedContacts);
                }

                // unitedContacts is trimmed after the split lists, which were located through it
                // by the same position.
                unitedContacts = AddRecipientsController.DeleteFromUnitedContacts(pos, unitedContacts);
            }

        }
        Constants.isNeedToSyncGroup = true;
        // A new adapter is created instead of calling refreshGroups, which also resets the list's
        // view state.
        adapt = new CustomListViewForContacts(GroupsAddActivity.this, unitedContacts, getContentResolver(), GroupsAddActivity.this, mMemoryCache, groupID);
        list.setAdapter(adapt);
        setListViewHeightBasedOnItems(list);
        showOrHideEmptyList();
        groupAmountText.setText(" " + String.valueOf(list.getCount()));
    }

    /**
     * Option 0 adds address-book contacts and needs READ_CONTACTS; option 1 adds a typed phone
     * number with no permission.
     */
    private void openRecipientDialog() {
        MaterialDialog openOption = new MaterialDialog.Builder(this)
                .title("Add Blast Recipients")
                .negativeText("Cancel")
                .items(R.array.add_contacts_options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {

                        switch (position) {
                            case 0:
                                // Without the permission the app either asks for it, continuing in
                                // onRequestPermissionsResult, or, when Android reports a rationale
                                // should be shown, only shows the disabled toast.
                                if (ContextCompat.checkSelfPermission(GroupsAddActivity.this,
                                        Manifest.permission.READ_CONTACTS)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    if (ActivityCompat.shouldShowRequestPermissionRationale(GroupsAddActivity.this,
                                            Manifest.permission.READ_CONTACTS)) {
                                        Toast.makeText(GroupsAddActivity.this, R.string.contacts_disabled_error, Toast.LENGTH_LONG).show();
                                    } else {
                                        ActivityCompat.requestPermissions(GroupsAddActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_REQUEST);
                                    }
                                } else {
                                    openAddContacts();
                                }
                                break;
                            // Adding a typed number needs no permission.
                            case 1:
                                openAddPhoneNumber();
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Always hides the progress bar and shows the empty_list container, then picks the list title
     * or the empty message; a null adapter counts as non-empty.
     */
    private void showOrHideEmptyList() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.contactProgress);

        progressBar.setVisibility(View.GONE);

        RelativeLayout emptyList = (RelativeLayout) findViewById(R.id.empty_list);
        emptyList.setVisibility(View.VISIBLE);
        if (adapt != null && adapt.isEmpty()) {
            listTitle.setVisibility(View.INVISIBLE);
            emptyListLayout.setVisibility(View.VISIBLE);
        } else {
            listTitle.setVisibility(View.VISIBLE);
            emptyListLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Only a successful photo pick is handled here; the contact screen's request code 123 is
     * handled by onResume through contactForEdit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);


        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE_REQUEST_CODE) {
                // Camera is the default, since the camera may return a null intent or no data when
                // EXTRA_OUTPUT was used.
                boolean isCamera = true;
                Uri selectedImage = outputFileUri;
                // A result with data and a null action is a gallery pick; with an action it is a
                // camera result only when the action is ACTION_IMAGE_CAPTURE.
                if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                    final String action = imageReturnedIntent.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
                    }
                }
                // The camera image is read from the URI saved before launch; a gallery image comes
                // from the returned data.
                if (isCamera) {
                    selectedImage = outputFileUri;
                } else {
                    selectedImage = imageReturnedIntent == null ? null : imageReturnedIntent.getData();
                }
                opacityView.setVisibility(View.VISIBLE);
                // Glide decodes off the UI thread into a 720 × 720 center-cropped bitmap and calls
                // onResourceReady on the UI thread.
                Glide.with(mContext)
                        .load(selectedImage)
                        .asBitmap()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(720, 720) {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Displayed at the screen-width square, while the 720-pixel bitmap
                                // is the one saved and cached.
                                Bitmap scaled = Bitmap.createScaledBitmap(resource, groupImageSize, groupImageSize, true);
                                image.setImageBitmap(scaled);
                                updateImageButtons();
                                Constants.setIsNeedToUpdateGroupPhoto(true);
                                Constants.isNeedToSyncGroup = true;
                                try {
                                    // The same temp name UpdateGroupImage checks first, so an
                                    // unsaved pick survives recreation until goBack deletes it.
                                    FileOutputStream fos = openFileOutput("tempPhoto" + groupID + ".jpg", Context.MODE_PRIVATE);
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                    // For a new group the picture is also written as
                                    // tempGroupMainPhoto.jpg.
                                    if (groupID == "") {
                                        FileOutputStream fos2 = openFileOutput("tempGroupMainPhoto.jpg", Context.MODE_PRIVATE);
                                        resource.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
                                        fos2.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Held for GroupSaveTask to place in the memory cache on a
                                // successful save.
                                newGroupImage = resource;
                            }

                        });
            }
        }
    }

    /**
     * Re-reads the contact opened by openContactView and updates that recipient's number in
     * unitedContacts.
     */
    public class UpdateContactTask extends AsyncTask<Void, Void, Void> {
        final ArrayList namesArray = new ArrayList();
        final ArrayList idsArray = new ArrayList();
        ContentResolver cr;
        String name = "";
        String phone = "";

        /**
         * Queries the phone data rows for the contact id stored in contactForEdit.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            cr = getContentResolver();

            Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactForEdit}, null);
            // Each row overwrites name and phone, so a contact with several numbers ends with the
            // last row returned; no rows leaves both empty.
            while (cur.moveToNext()) {
                name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                phone = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            cur.close();
            return null;
        }

        @Override
        protected void onCancelled() {
            mSaveTask = null;
            contactForEdit = "";
            finish();
        }

        /**
         * Runs on the UI thread and needs unitedContactForEdit to still index the tapped
         * recipient.
         */
        @Override
        protected void onPostExecute(Void result) {
            mSaveTask = null;
            showProgress(false);

            Contact contactOld = TextFormatHelper.as(Contact.class, unitedContacts.get(unitedContactForEdit));
            // Compares normalized numbers, so a formatting-only change does not mark the group as
            // changed.
            if (!(PhoneNumberFormatter.GetOnlyNumbers(contactOld.GetContactPhoneNumber()).equals(PhoneNumberFormatter.GetOnlyNumbers(phone)))) {
                Constants.isNeedToSyncGroup = true;
                Constants.isChanged = true;
            }
            // An empty result keeps the old number, for example when the contact was deleted.
            if (!phone.isEmpty())
                contactOld.ChangePhoneNumber(phone);
            unitedContacts.set(unitedContactForEdit, contactOld);
            adapt.refreshGroups(unitedContacts, contactForEdit);
            list.setSelectionFromTop(scrollIndex, scrollPos);
            showOrHideEmptyList();
            groupAmountText.setText(" " + String.valueOf(list.getCount()));
            // Cleared so the next onResume takes the load path instead of repeating this update.
            contactForEdit = "";
            // Re-derives both split lists from unitedContacts and a fresh address book, since the
            // edit may have moved the number in or out of it.
            contactsAll = GroupManager.getContactsWithIdsFromAddressBook(cr);
            contactsNotFromAddressBook = GroupManager.GetEditableGroupContactsNotFromAddressBook(unitedContacts, contactsAll);
            contactsFromAddressBook = GroupManager.GetEditableGroupContactsFromAddressBook(unitedContacts, contactsAll);
        }

    }

    /**
     * Opens the system contact screen; onResume runs UpdateContactTask on return because
     * contactForEdit is now set.
     */
    private void openContactView(String contactId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                String.valueOf(contactId));
        // Set before launching, so the value is already there when onResume runs on return.
        contactForEdit = contactId;
        intent.setData(uri);
        // Request code 123 gets no handling in onActivityResult; the refresh depends only on
        // contactForEdit.
        startActivityForResult(intent, 123);

    }

    /**
     * Non-empty only between openContactView and UpdateContactTask.onPostExecute; onResume uses it
     * to pick its branch.
     */
    String contactForEdit = "";
    /**
     * Position in unitedContacts of the recipient opened in the contact screen.
     */
    int unitedContactForEdit = 0;
    /**
     * Pixel offset of the first visible row, paired with scrollIndex for setSelectionFromTop.
     */
    int scrollPos = 0;
    int scrollIndex = 0;
    /**
     * Set only when Done starts a save; every task's completion and cancel paths set it back to
     * null.
     */
    private GroupSaveTask mSaveTask = null;
    /**
     * The last picked photo, or null when no photo was picked this session.
     */
    Bitmap newGroupImage = null;
}
