/*
 * Pops up a summary card for one group showing its title, first letter, contact count and an
 * optional image, sized relative to the screen. Send checks connectivity and the group's contacts
 * in the local database, then either opens SendBlastActivity with the group id or shows a
 * snackbar. Edit, and the snackbar's add-contacts action, cast the host to GroupsActivity, pass it
 * the group id and start its permission flow. Snackbars are anchored inside the host's drawer
 * layout.
 */
package com.telvovia.simpleblast.Dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telvovia.simpleblast.Activities.Base.BaseActivity;
import com.telvovia.simpleblast.Activities.GroupsActivity;
import com.telvovia.simpleblast.Activities.SendBlastActivity;
import com.telvovia.simpleblast.Controllers.EnvironmentChecker;
import com.telvovia.simpleblast.Helpers.ScreenHelper;
import com.telvovia.simpleblast.Helpers.Utils;
import com.telvovia.simpleblast.Managers.DBReadableManager;
import com.telvovia.simpleblast.Managers.GroupManager;
import com.telvovia.simpleblast.Models.Group;
import com.telvovia.simpleblast.R;
import com.google.android.material.snackbar.Snackbar;

public class GroupDialog extends Dialog implements
        View.OnClickListener {

    /**
     * The group shown; its id is passed on to the follow-up screens.
     */
    public Group group;
    public Dialog d;
    public Button edit, send;
    public BaseActivity activity;
    /**
     * Optional image for the group. When it is null, the coloured background with the title's
     * first letter is shown instead.
     */
    private Bitmap dialogBmp = null;

    public GroupDialog(BaseActivity activity, Group group, Bitmap dialogBmp) {
        super(activity);
        this.activity = activity;
        this.group = group;
        this.dialogBmp = dialogBmp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Width is 90% of the screen width, so a 1080 px wide screen gives 972 px.
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.90);
        double widthCoeff = 0.72;

        // In landscape the screen height is used instead of the wider width.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogWidth = (int) (displayMetrics.heightPixels * 0.90);
        }
        setContentView(R.layout.group_dialog);
        // Height is 72% of the width plus 25 dp, so a width of 972 px gives 699 px plus 25 dp.
        getWindow().setLayout(dialogWidth, (int) (dialogWidth * widthCoeff) + ScreenHelper.dpToPx(25, activity));

        send = (Button) findViewById(R.id.send_but);
        edit = (Button) findViewById(R.id.edit_but);
        send.setOnClickListener(this);
        edit.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.recipient_count);
        // The contact count is read from the database each time the dialog is created.
        tv.setText(" " + String.valueOf(GroupManager.GetGroupContactsCount(activity, group.GetGroupID())));
        tv = (TextView) findViewById(R.id.group_title);
        tv.setText(group.GetGroupTitle());
        TextView letterIcon = (TextView) findViewById(R.id.group_letter);
        // Needs a non-empty title, because substring(0, 1) throws on an empty string.
        letterIcon.setText(group.GetGroupTitle().substring(0, 1).toUpperCase());
        ImageView groupImage = (ImageView) findViewById(R.id.group_image);
        String groupTitle = group.GetGroupTitle();

        String nameToShow = "";
        if (groupTitle != null && groupTitle.length() > 0) {
            nameToShow = group.GetGroupTitle();
        }
        // pickColor gets "" when the title is null or empty. The chosen colour fills the image
        // area behind the letter or bitmap.
        groupImage.setBackgroundColor(Utils.pickColor(nameToShow, activity));

        View squareOpacity = findViewById(R.id.image_opacity);
        // The overlay starts visible and is hidden again below whenever no bitmap ends up shown.
        squareOpacity.setVisibility(View.VISIBLE);

        if (dialogBmp != null) {
            try {
                groupImage.setImageBitmap(dialogBmp);
                // The letter is cleared only after the bitmap is set, so if setImageBitmap throws,
                // the letter stays and the overlay is hidden.
                letterIcon.setText("");
            } catch (Exception e) {
                squareOpacity.setVisibility(View.INVISIBLE);
                e.printStackTrace();
            }
        } else {
            squareOpacity.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_but:
                // The dialog is closed before the follow-up runs; the dismiss after the switch
                // still runs for every click.
                dismiss();
                sendButtonClicked();
                break;
            case R.id.edit_but:
                // Edit hands the group id to GroupsActivity and starts its permission flow.
                dismiss();

                ((GroupsActivity) activity).setGroupId(group.GetGroupID());
                ((GroupsActivity) activity).checkPermissons(GroupsActivity.REQUEST_STARTADDCONTACTS);

                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * If there is an Internet connection execute intent to SendBlastActivity. Otherwise, issue snackbar
     * with an error message.
     */

    private void sendButtonClicked() {

        // Network is checked before the database, so the offline message appears without a query.
        if (EnvironmentChecker.IsInternetConnectionAvailable(activity)) {

            // Cursor over the group's contacts. Its count decides between the empty-group snackbar
            // and opening SendBlastActivity.
            Cursor c = DBReadableManager.GetEditableGroupUnitedContactsFromDB(activity, group.GetGroupID());

            // empty group: offer to add contacts
            if (c.getCount() == 0) {
                Snackbar.make(this.activity.mDrawerLayout.findViewById(R.id.fab), "Group is empty", Snackbar.LENGTH_LONG)
                        .setAction("ADD CONTACTS", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ((GroupsActivity) activity).setGroupId(group.GetGroupID());
                                ((GroupsActivity) activity).checkPermissons(GroupsActivity.REQUEST_STARTADDCONTACTS);

                            }
                        }).show();
            } else {
                Intent i = new Intent(activity, SendBlastActivity.class);
                // SendBlastActivity receives the group under the "groupID" extra.
                i.putExtra("groupID", group.GetGroupID());
                activity.startActivity(i);
            }
            // The cursor is closed in both branches once its count has been read.
            c.close();
        } else {
            ShowInfoMessage("Send Blast is not available - no internet connection.");
        }

    }

    /**
     * Reports whether the app holds the READ_CONTACTS permission.
     */
    private boolean contactsAreAvailable() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows snackbar message.
     */
    public void ShowInfoMessage(String message) {
        // Snackbars anchor to the floating button when the drawer layout contains one, and
        // otherwise to the drawer layout itself.
        View snackbarView = this.activity.mDrawerLayout.findViewById(R.id.fab);
        if (snackbarView == null) {
            snackbarView = this.activity.mDrawerLayout;
        }
        Snackbar.make(snackbarView, message, Snackbar.LENGTH_LONG).show();
    }
}
