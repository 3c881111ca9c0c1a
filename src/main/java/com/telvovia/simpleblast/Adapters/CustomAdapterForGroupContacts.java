/*
 * Lists contacts in a ListView as rows showing a name, a formatted number, and either a photo or a
 * coloured placeholder with the name's initial. getView binds the text, marks the row from the
 * ListView's checked positions and looks in the shared MemoryCache under a photo key and then a
 * placeholder key. If neither key is found it starts a ThumbnailTask, which reads a saved
 * recipient photo file or the contacts provider photo, caches the result or the placeholder, and
 * draws it only if the row still shows the same position. updatePhotos is a separate background
 * pass that fills the photos map by contact name, refreshing the list after each photo it finds.
 */
package com.telvovia.simpleblast.Adapters;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telvovia.simpleblast.Helpers.ImageHelper;
import com.telvovia.simpleblast.Helpers.MemoryCache;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Helpers.Utils;
import com.telvovia.simpleblast.Models.Contact;
import com.telvovia.simpleblast.R;
import com.telvovia.simpleblast.Views.ListViewItemLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomAdapterForGroupContacts extends BaseAdapter {
    private Context mContext;
    /**
     * Shared cache. Real photos are stored under "contact_" plus ID, name and timestamp;
     * placeholders are stored under "contact_holder" plus the same three values.
     */
    MemoryCache mCache;
    /**
     * Holds Contact objects; getView casts each element to Contact. This is the same list object
     * that was passed to the constructor, so updateRecipientsList changes the caller's list too.
     */
    public ArrayList recipients;
    private ContentResolver crFull;
    LayoutInflater mInflater;
    int imageSize;
    /**
     * Placeholder bitmaps built once at imageSize and keyed by the colour int that Utils.pickColor
     * returns.
     */
    Map<Integer, Bitmap> tempContactBmps;
    /**
     * Filled on the UI thread by updatePhotos and keyed by contact name; the first photo stored
     * for a name is kept.
     */
    private final HashMap<String, Bitmap> photos = new HashMap<>();
    /**
     * Overwritten on every getView with the current row's placeholder; each ThumbnailTask takes
     * its own reference when it is built, so later binds don't change it.
     */
    Bitmap bmp;


    public CustomAdapterForGroupContacts(Context context, ArrayList recipients, MemoryCache cache) {
        mContext = context;
        this.recipients = recipients;
        this.mCache = cache;
        this.crFull = mContext.getContentResolver();
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Pixel size of the placeholders and of scaled provider photos.
        this.imageSize = 200;
        tempContactBmps = Utils.getContactBitmapsArray(mContext, imageSize);
    }

    /**
     * Refills the existing list in place rather than swapping the reference, so the constructor
     * caller and the adapter keep sharing one object.
     */
    public void updateRecipientsList(ArrayList newlist) {
        recipients.clear();
        recipients.addAll(newlist);
        this.notifyDataSetChanged();
    }

    public void updatePhotos() {
        // Copied here, on the caller's thread, so a list replaced meanwhile can't be read half way.
        final ArrayList recipientsNow = new ArrayList(recipients);
        // Progress values are pairs of (contact name, rounded bitmap), handed to onProgressUpdate
        // on the UI thread.
        AsyncTask<Void, Object, Void> task = new AsyncTask<Void, Object, Void>() {
            String[][] items = new String[0][];

            @Override
            protected Void doInBackground(Void... params) {
                // Without READ_CONTACTS the task loads nothing and items stays empty.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    // Columns are: 0 the name, 1 the phone digits used for the provider lookup, 2
                    // the ID digits used to build the photo file name.
                    items = new String[recipientsNow.size()][3];
                    for (int i = 0, recipientsSize = recipientsNow.size(); i < recipientsSize; i++) {
                        Contact con = TextFormatHelper.as(Contact.class, recipientsNow.get(i));
                        items[i][0] = con.GetContactName();
                        items[i][1] = PhoneNumberFormatter.GetOnlyNumbers(con.GetContactPhoneNumber());
                        items[i][2] = PhoneNumberFormatter.GetOnlyNumbers(con.GetContactID());
                    }

                    Bitmap icon = null;
                    for (int i=0, len=items.length;i<len;i++)
                    {
                        // Rows with no digits in their number are skipped entirely, so their saved
                        // file is not tried either.
                        if (items[i][1] == null || (items[i][1] != null && items[i][1].equals(""))) continue;

                        // Looks the contact up by phone number; only the first matching row is
                        // used.
                        Uri phoneNumberUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(items[i][1]));
                        Cursor curContact = crFull.query(phoneNumberUri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                        if (curContact != null && curContact.moveToFirst()) {

                            long contactId = curContact.getLong(curContact.getColumnIndex(ContactsContract.PhoneLookup._ID));
                            Uri phoneContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                            // This stream is null when the contact has no photo; the saved file is
                            // then not tried, because that fallback runs only when the lookup
                            // finds no contact.
                            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(crFull, phoneContactUri);
                            if (input != null) {
                                icon = BitmapFactory.decodeStream(input);
                                // Provider photos are scaled to imageSize before rounding, while
                                // saved files are rounded at their decoded size. A photo that
                                // can't be decoded gives none.
                                if (icon != null) {
                                    icon = Bitmap.createScaledBitmap(icon, imageSize, imageSize, false);
                                    icon = ImageHelper.getRoundedCornerBitmap(icon, imageSize);
                                    publishProgress(items[i][0], icon);
                                }

                                try {
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            curContact.close();
                        }
                        else
                        {
                            // The else branch runs both for a null cursor and for an empty one,
                            // and an empty cursor still has to be closed.
                            if (curContact != null) curContact.close();
                            if (items[i][2] != null && !items[i][2].equals(""))
                            {
                                // For an ID of "42" this reads the recipient_42_photo.jpg file in
                                // the app's files directory.
                                String path = mContext.getFilesDir() + "/recipient_" + items[i][2] + "_photo.jpg";

                                File tempFile = new File(path);
                                if (tempFile.exists())
                                {
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    if (bitmap != null)
                                    {
                                        icon = ImageHelper.getRoundedCornerBitmap(bitmap, imageSize);
                                        publishProgress(items[i][0], icon);
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(Void result) {
            }

            @Override
            protected void onProgressUpdate(Object... params) {
                // Runs on the UI thread, so the map and the adapter are updated on one thread. The
                // list is redrawn once for each photo found.
                super.onProgressUpdate(params);
                String key = params[0].toString();
                Bitmap val = (Bitmap) params[1];
                if (!photos.containsKey(key))
                {
                    photos.put(key, val);
                }
                CustomAdapterForGroupContacts.this.notifyDataSetChanged();
            }
        };

        task.execute();
    }

    @Override
    public int getCount() {
        return recipients.size();
    }

    @Override
    public Object getItem(int position) {
        return recipients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs follow list order rather than staying with a
        // contact.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.v("position", "" + position);

        SparseBooleanArray chBoolArray;
        // The cast needs the adapter to be attached to a ListView; both the checked positions and
        // performItemClick come from it.
        final ListView mListView = (ListView) parent;
        Contact rowItem = (Contact) recipients.get(position);
        // A fresh holder is only kept for newly inflated rows; recycled rows reuse the holder
        // stored in their tag.
        ViewHolderItem holder = new ViewHolderItem();

        // no memory for a new row, inflate it
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.contacts_list_item, parent, false);
            holder.imageItem = convertView.findViewById(R.id.contact_icon);
            holder.textTop = convertView.findViewById(R.id.contact_name);
            holder.textBottom = convertView.findViewById(R.id.contact_phone);
            holder.contactLetter = convertView.findViewById(R.id.contact_letter);
            convertView.setTag(holder);

            Log.v("inflate", "" + position);
        }
        // has recycled row, just set the text - don't waste memory
        else
        {
            holder = (ViewHolderItem) convertView.getTag();
            Log.v("convertView", "" + position);
        }

        // Records which position this view now shows, so a ThumbnailTask started for an earlier
        // position sees that the view was recycled and does not draw into it.
        holder.position = position;

        // The root of contacts_list_item is expected to be a ListViewItemLayout; recordView is
        // both the click target and the view returned.
        ListViewItemLayout recordView = TextFormatHelper.as(ListViewItemLayout.class, convertView);

        // The initial is hidden by default and is shown only when a placeholder is drawn.
        holder.contactLetter.setVisibility(View.GONE);

        chBoolArray = mListView.getCheckedItemPositions();

        // Names longer than 21 characters show their first 19 plus "...": a 25-character name
        // becomes 22 characters, while names of 20 or 21 characters are shown whole.
        if (rowItem.GetContactName().length()>21)
        {
            String name = rowItem.GetContactName();
            String temp = "";
            for (int i=0;i<19;i++)
            {
                temp+=name.charAt(i);
            }
            holder.textTop.setText(temp + "...", TextView.BufferType.NORMAL);
        }
        else
        {
            holder.textTop.setText(rowItem.GetContactName(), TextView.BufferType.NORMAL);
        }

        holder.textBottom.setText(PhoneNumberFormatter.FormatPhoneNumber(rowItem.GetContactPhoneNumber()), TextView.BufferType.NORMAL);

        String contactName = rowItem.GetContactName();
        // The colour is derived from the name, and it selects the placeholder bitmap for this row.
        int contactColor = Utils.pickColor(contactName, mContext);
        bmp = tempContactBmps.get(contactColor);

        // Shows the upper-cased first character of the name, or "C" when the name is empty.
        if (rowItem.GetContactName().length() > 0) holder.contactLetter.setText(String.valueOf(rowItem.GetContactName().toUpperCase().charAt(0)));
        else holder.contactLetter.setText("C");

        // The listener is set again on every bind, so a recycled view clicks with its current
        // position and not an old one.
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListViewItemLayout v = ((ListViewItemLayout) view);
                v.onClick(view);
                mListView.performItemClick(view, position, 0); //Let the ListView do the real work of marking the checkbox, etc
            }
        });


        // With ID "7", name "Ann" and timestamp "123" the key is "contact_7Ann123". ThumbnailTask
        // builds the key from the ID's digits only, so the two keys match only when the ID has
        // nothing but digits.
        String memoryCacheName = "contact_" + rowItem.GetContactID() + rowItem.GetContactName() + rowItem.GetContactTimestamp();
        Bitmap memoryCacheItem = mCache.getBitmapFromMemCache(memoryCacheName);
        // Lookup order is photo key, then placeholder key, then a background load; a cached
        // placeholder means an earlier load found no photo.
        if (memoryCacheItem == null) {
            String memoryCacheHolderName = "contact_holder" + rowItem.GetContactID() + rowItem.GetContactName() + rowItem.GetContactTimestamp();
            memoryCacheItem = mCache.getBitmapFromMemCache(memoryCacheHolderName);

            if (memoryCacheItem != null)
            {
                holder.imageItem.setImageBitmap(memoryCacheItem);
                holder.contactLetter.setVisibility(View.VISIBLE);
            }
            else
            {
                // Each bind that misses both keys starts its own task, which gets this row's
                // placeholder to fall back on.
                ThumbnailTask thumbnailTask  = new ThumbnailTask(position, holder, bmp, mContext);
                thumbnailTask.execute();
            }
        }
        else {
            holder.imageItem.setImageBitmap(memoryCacheItem);
        }

        // Positions missing from the checked array count as unchecked.
        recordView.UpdateIconView(chBoolArray.get(position,false));
        return recordView;
    }

    /**
     * Stored as the row view's tag so that recycled rows skip findViewById; position is the field
     * ThumbnailTask checks before drawing.
     */
    static class ViewHolderItem {
        ImageView imageItem;
        TextView textTop;
        TextView textBottom;
        TextView contactLetter;
        int position;
    }


    /**
     * Loads one row's photo off the UI thread, trying the saved recipient file first and the
     * contacts provider second, the reverse of updatePhotos. It caches the outcome and draws it
     * only if the holder still shows its position.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private int mPosition;
        private Context mContext;
        TextView textTop;
        TextView textBottom;
        private ImageView imageItem;
        private TextView contactLetter;
        private Bitmap mPlaceholderImage;
        private int imageSize;
        private String mGroupName;
        private String mGroupId;
        private ViewHolderItem mHolder;
        private Contact mContact;

        /**
         * The contact is read here on the UI thread, so a later change to the list does not change
         * which contact the task loads.
         */
        public ThumbnailTask(int position, ViewHolderItem holder, Bitmap placeholderitem, Context context) {
            this.mPosition = position;
            // Read now, on the UI thread, as the list may change before the task runs.
            this.mContact = TextFormatHelper.as(Contact.class, CustomAdapterForGroupContacts.this.getItem(position));
            this.mContext = context;
            this.imageSize = 200;
            this.mPlaceholderImage = placeholderitem;
            mHolder = holder;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap icon = null;
            // Without the permission nothing is cached and null is returned, so onPostExecute
            // shows the placeholder and the next bind of this row starts another task.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                String contactName = mContact.GetContactName();
                String contactId = PhoneNumberFormatter.GetOnlyNumbers(mContact.GetContactID());
                String contactNumber = PhoneNumberFormatter.GetOnlyNumbers(mContact.GetContactPhoneNumber());

                // With no digits in the number, icon stays null and the placeholder is cached for
                // this contact.
                if ((contactNumber != null && !contactNumber.equals("")))
                {
                    if (contactId != null && !contactId.equals("")) {
                        String path = mContext.getFilesDir() + "/recipient_" + contactId + "_photo.jpg";
                        File tempFile = new File(path);
                        if (tempFile.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            if (bitmap != null) {
                                icon = ImageHelper.getRoundedCornerBitmap(bitmap, imageSize);
                            }
                        }
                    }

                    // Reached when there is no ID, no file, or a file that can't be decoded.
                    if (icon == null)
                    {
                        Uri phoneNumberUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
                        Cursor curContact = crFull.query(phoneNumberUri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                        if (curContact != null && curContact.moveToFirst()) {
                            long contactIdLong = curContact.getLong(curContact.getColumnIndex(ContactsContract.PhoneLookup._ID));
                            Uri phoneContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactIdLong);
                            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(crFull, phoneContactUri);

                            if (input != null) {
                                icon = BitmapFactory.decodeStream(input);
                                if (icon != null) {
                                    // Provider photos are scaled to imageSize before rounding, the
                                    // same way updatePhotos handles them.
                                    icon = Bitmap.createScaledBitmap(icon, imageSize, imageSize, false);
                                    icon = ImageHelper.getRoundedCornerBitmap(icon, imageSize);
                                }
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            curContact.close();
                        }
                        else if (curContact != null) curContact.close();
                    }
                }

                // Caching here, on the background thread, lets the next getView for this contact
                // find the photo or the placeholder without starting a new task.
                if (icon != null)   mCache.addBitmapToMemoryCache("contact_" + contactId + mContact.GetContactName() + mContact.GetContactTimestamp(), icon);
                else mCache.addBitmapToMemoryCache("contact_holder" + contactId + contactName + mContact.GetContactTimestamp(), mPlaceholderImage);
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Bitmap icon) {
            // Skips drawing when the view was rebound to another position while the task ran.
            if (mHolder.position == mPosition) {
                if (icon != null) {
                    mHolder.contactLetter.setVisibility(View.GONE);
                    mHolder.imageItem.setImageBitmap(icon);
                    // Fades in from fully transparent to the photo over 700 ms; this drawable
                    // replaces the bitmap set just above.
                    Drawable[] drawables={new ColorDrawable(0x00000000), new BitmapDrawable(icon)};
                    TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
                    transitionDrawable.setCrossFadeEnabled(true);
                    mHolder.imageItem.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(700);
                } else {
                    // No photo was found, so the coloured placeholder is shown with the initial
                    // drawn over it.
                    mHolder.contactLetter.setVisibility(View.VISIBLE);
                    mHolder.imageItem.setImageBitmap(mPlaceholderImage);
                }
            }
        }
    }
}
