/*
 * Adapts a list of Contact recipients to the rows of a ListView, filling each row with a shortened
 * name, a formatted number, an initial letter, the check state and a round photo. Photos go
 * through the shared MemoryCache under two keys built from the name and number: one for a real
 * photo and one for the colored placeholder chosen by Utils.pickColor. getView shows whichever of
 * these is cached. When neither is cached, it starts a ThumbnailTask that tries a stored recipient
 * file first and the device contacts second, caches the outcome, and updates the row only if the
 * holder still shows that position. updatePhotos is a separate pass that fills the photos map by
 * contact name, trying the contacts provider first and the stored file second.
 */
package com.telvovia.simpleblast.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class CustomListViewForContacts extends BaseAdapter {

    ImageView imageItem;
    /**
     * Rows in display order. The constructor copies them from its list argument and refreshGroups
     * replaces them in place, so getView and the tasks always read the current contents; each
     * element is cast to Contact when read.
     */
    public ArrayList recipients = new ArrayList();
    private LayoutInflater mInflator;
    private String mGroupId;
    public boolean isModeOn = false;

    private Context mContext;
    MemoryCache mCache;
    private Activity activity;
    private ContentResolver crFull;
    private String contactEdit = "";


    /**
     * Needs an Activity whose window supplies the display metrics. The group_image_size resource
     * sets both scaling dimensions, and tempContactBmps holds placeholder bitmaps at that size,
     * keyed by the color index that getView gets from Utils.pickColor.
     */
    public CustomListViewForContacts(Context context, ArrayList lst, ContentResolver cr, Activity activity, MemoryCache cache, String groupId) {
        mContext = context;
        mCache = cache;
        mGroupId = groupId;
        mInflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        crFull = cr;
        recipients = new ArrayList<>(lst);
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        imageSize = context.getResources().getInteger(R.integer.group_image_size);
        dstHeight = dstWidth = imageSize;
        tempContactBmps = Utils.getContactBitmapsArray(context, dstHeight);
    }


    /**
     * Refills the existing list instead of swapping in the new one, so the reference held since
     * construction stays the one every reader uses; contactEdit is stored after
     * notifyDataSetChanged has been called.
     */
    public void refreshGroups(ArrayList list, String contact) {
        recipients.clear();
        recipients.addAll(list);
        notifyDataSetChanged();
        contactEdit = contact;
    }


    /**
     * Maps each contact name to the photo found by updatePhotos. When no photo is found the entry
     * is null, and two rows with the same name share the first entry recorded.
     */
    final private HashMap<String, Bitmap> photos = new HashMap<String, Bitmap>();
    /**
     * Runs one AsyncTask: it snapshots the rows on the UI thread, looks up each photo in the
     * background and publishes each result as soon as it is ready. The map therefore fills row by
     * row, with a redraw after each row.
     */
    public void updatePhotos() {
        new AsyncTask<Void, Object, Void>() {
            String[][] items = new String[0][];

            @Override
            protected void onPreExecute() {
                // Clearing the map and copying name, number and ID into items both happen in
                // onPreExecute on the UI thread, so the background loop reads only the snapshot
                // and never the live recipients list.
                photos.clear();
                int size = recipients.size();
                items = new String[size][3];

                for (int i = 0; i < size; ++i) {
                    Contact recipient = (Contact)recipients.get(i);
                    items[i][0] = recipient.GetContactName();
                    // The number passes through GetOnlyNumbers before the lookup; a null or empty
                    // result skips any photo search for that row, which then publishes a null
                    // photo.
                    items[i][1] = PhoneNumberFormatter.GetOnlyNumbers(recipient.GetContactPhoneNumber());
                    items[i][2] = recipient.GetContactID();

                }
            }
            @Override
            protected Void doInBackground(Void... params) {
                int size = items.length;
                for (int i = 0; i < size; ++i) {
                    Bitmap photo = null;
                    //get bitmap if contact have one
                    if (items[i][1] != null && !items[i][1].equals("")) {
                        // PhoneLookup matches the number against the device contacts, and only the
                        // first matching contact is used.
                        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(items[i][1]));
                        Cursor cursor = crFull.query(phoneUri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                            // Returns null when the matched contact has no photo, which leaves
                            // photo null for this row.
                            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(crFull, uri);
                            if (input != null) {
                                photo = BitmapFactory.decodeStream(input);
                                // A photo that can't be decoded gives none.
                                if (photo != null) {
                                    // Scaled with filtering to an imageSize square and then
                                    // rounded, so every photo in the map has the same size.
                                    photo = Bitmap.createScaledBitmap(photo, dstWidth, dstHeight, true);
                                    photo = ImageHelper.getRoundedCornerBitmap(photo, imageSize);
                                }

                                try{
                                    input.close();
                                  } catch (IOException e) {
                                    e.printStackTrace();
                                  }
                            }
                            cursor.close();
                       }
                       else{
                           // The stored file is tried only when no contact matched the number; a
                           // contact that matched but has no photo does not fall back to the file.
                           if (cursor != null) cursor.close();
                           // fall back to a locally stored recipient photo
                           if (items[i][2] != null && !items[i][2].equals("")) {
                               // For an ID of 42 the path is recipient_42_photo.jpg in the app's
                               // files directory; this file is used as is, without the scaling
                               // step applied to contact photos.
                               String mPhotoFileName = mContext.getFilesDir() + "/recipient_" + items[i][2] + "_photo.jpg";
                               File myFile = new File(mPhotoFileName);
                               if(myFile.exists()) {
                                   photo = BitmapFactory.decodeFile(mPhotoFileName);
                                   if (photo != null)
                                       photo = ImageHelper.getRoundedCornerBitmap(photo, imageSize);
                               }
                           }
                       }
                    }
                    // Published even when photo is null, so the name still gets an entry and a
                    // redraw.
                    publishProgress(items[i][0], photo);
                }
                return null;
            }
            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                String contactName = values[0].toString();
                Bitmap bmp = (Bitmap) values[1];
                // The first value published for a name wins, including null, so a later row with
                // the same name cannot replace it.
                if (!photos.containsKey(contactName))
                    photos.put(contactName, bmp);
                notifyDataSetChanged();
            }
        }.execute();
    }


    public Contact GetItemAtPosition(Integer pos) {
        return TextFormatHelper.as(Contact.class,recipients.get(pos));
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
        return position;
    }

    /**
     * Cached child views of one row, stored as that row view's tag. position records which row the
     * view last showed, and ThumbnailTask compares it with its own position before drawing.
     */
    static class ViewHolderItem {
        ImageView imageItem;
        TextView textTop;
        TextView textBottom;
        TextView contactLetter;
        int position;
    }
    /**
     * Size from the group_image_size resource, used for both scaling dimensions and for corner
     * rounding in updatePhotos.
     */
    int imageSize;
    DisplayMetrics metrics;
    private final int dstWidth, dstHeight;
    Map<Integer, Bitmap> tempContactBmps;
    /**
     * Placeholder for the row currently being bound. It is overwritten on each getView call, but a
     * ThumbnailTask keeps its own reference, so later overwrites don't change the task's
     * placeholder.
     */
    Bitmap bmp;

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The parent must be a ListView, because the checked positions come from it.
        final ListView mListView = (ListView) parent;
        Contact conItem = (Contact)recipients.get(position);
        boolean checked = mListView.getCheckedItemPositions().get(position, false);
        // A fresh holder is made on each call but kept only when a view is inflated; recycled
        // views use the holder stored in their tag.
        ViewHolderItem viewHolder = new ViewHolderItem();

        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.contacts_list_item, parent, false);
            viewHolder.imageItem = (ImageView) convertView.findViewById(R.id.contact_icon);
            viewHolder.textTop = (TextView) convertView.findViewById(R.id.contact_name);
            viewHolder.textBottom = (TextView) convertView.findViewById(R.id.contact_phone);
            viewHolder.contactLetter = (TextView) convertView.findViewById(R.id.contact_letter);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        viewHolder.position = position;
        // Hides the letter and clears the image first, so a recycled row never keeps the previous
        // contact's picture while the new one is looked up.
        viewHolder.contactLetter.setVisibility(View.GONE);
        viewHolder.imageItem.setImageBitmap(null);

        // A name longer than 21 characters shows its first 19 plus "...": a 25-character name
        // shows 19 characters and the ellipsis, while a 21-character name is shown whole.
        if (conItem.GetContactName().length() > 21) {
            String name = conItem.GetContactName();
            String nameProcessed = "";
            for (int i = 0; i < 19; i++) {
                nameProcessed += name.charAt(i);
            }
            viewHolder.textTop.setText(nameProcessed + "...", TextView.BufferType.NORMAL);
        } else
            viewHolder.textTop.setText(conItem.GetContactName(), TextView.BufferType.NORMAL);

        viewHolder.textBottom.setText(PhoneNumberFormatter.FormatPhoneNumber(conItem.GetContactPhoneNumber()), TextView.BufferType.NORMAL);

        int colorIndex = Utils.pickColor(conItem.GetContactName(), mContext);
        bmp = tempContactBmps.get(colorIndex);

        // The uppercased initial is set even though the letter view stays hidden until the
        // placeholder is the picture shown.
        if (conItem.GetContactName().length() > 0) {
            viewHolder.contactLetter.setText(String.valueOf(conItem.GetContactName().toUpperCase().charAt(0)));
        } else {
            viewHolder.contactLetter.setText("C");
        }



        ListViewItemLayout root = (ListViewItemLayout) convertView;
        root.UpdateIconView(checked);
        Log.i("load view", "" + position);


        // Both keys come from the same name and number and differ only in the last flag. The false
        // key holds a real photo and the true key holds the placeholder, so a contact without a
        // photo is remembered and not searched again.
        String cacheKey = TextFormatHelper.GetCacheKey(conItem.GetContactName(), conItem.GetContactPhoneNumber(), false);
        String cacheKeyHolder = TextFormatHelper.GetCacheKey(conItem.GetContactName(), conItem.GetContactPhoneNumber(), true);

        // The photo key is checked first and the placeholder key only after a miss. A task starts
        // only when both miss, and a new one starts on each bind until one of them has written a
        // key.
        Bitmap checkCache = mCache.getBitmapFromMemCache(cacheKey);
        if (checkCache == null) {
            Bitmap holder = mCache.getBitmapFromMemCache(cacheKeyHolder);
            if (holder == null) {
                ThumbnailTask task = new ThumbnailTask(position, viewHolder, bmp, mContext, cacheKey, cacheKeyHolder);
                task.execute();
            } else {
                viewHolder.imageItem.setImageBitmap(holder);
                // The letter is shown on top of the placeholder image.
                viewHolder.contactLetter.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.imageItem.setImageBitmap(checkCache);
        }
        return convertView;
    }

    /**
     * Loads one row's picture off the UI thread. It records the outcome in the cache under either
     * the photo key or the placeholder key, then draws into the holder if that holder still shows
     * the same position.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private int mPosition;
        private ViewHolderItem mHolder;
        private Context mContext;
        private String mCacheKey;
        private String mCacheKeyHolder;
        private int imageSize;
        private Bitmap mPlaceholderImage;
        TextView textTop;
        TextView textBottom;
        private TextView contactLetter;
        private ImageView imageItem;
        private Contact mContact;



        public ThumbnailTask(int position, ViewHolderItem holder, Bitmap placeholderImage, Context c, String cacheKey, String cacheKeyHolder) {
            mPosition = position;
            mContext = c;
            // Shadows the adapter's imageSize, so photos from this task are 200 pixels square
            // whatever the resource says.
            imageSize = 200;
            mCacheKey = cacheKey;
            mCacheKeyHolder = cacheKeyHolder;
            mPlaceholderImage = placeholderImage;
            mHolder = holder;
            // Read now, on the UI thread, so the photo found matches the contact the cache keys
            // were built for, whatever refreshGroups does to the list meanwhile.
            mContact = TextFormatHelper.as(Contact.class, CustomListViewForContacts.this.getItem(position));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Without READ_CONTACTS the task caches nothing and returns null. The stored file is
            // not tried either, the row shows the placeholder, and the next bind starts another
            // task.
            int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS);
            Bitmap photo = null;
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                String contactName = mContact.GetContactName();
                String contactId = mContact.GetContactID();
                String phone = PhoneNumberFormatter.GetOnlyNumbers(mContact.GetContactPhoneNumber());
                if (phone != null && !phone.equals("")) {
                    // Here the stored file comes first, the reverse of updatePhotos, and it is
                    // tried only when the row has both a number and an ID.
                    if (contactId != null && !contactId.equals("")) {

                            String mPhotoFileName = mContext.getFilesDir() + "/recipient_" + contactId + "_photo.jpg";
                            File myFile = new File(mPhotoFileName);
                            if(myFile.exists()) {
                                photo = BitmapFactory.decodeFile(mPhotoFileName);
                                if (photo != null)
                                photo = ImageHelper.getRoundedCornerBitmap(photo, imageSize);
                            }
                    }
                     // The contacts provider is asked only when no stored file decoded into a
                     // photo.
                     if (photo == null) {
                         Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
                         Cursor cursor = crFull.query(phoneUri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                         if (cursor != null && cursor.moveToFirst()) {
                             long cntID = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                             Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cntID);
                             InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(crFull, contactUri);
                             if (input != null) {
                                 Bitmap decodedPhoto = BitmapFactory.decodeStream(input);
                                 // Scaled without filtering, unlike updatePhotos. A photo that
                                 // can't be decoded gives none.
                                 if (decodedPhoto != null)
                                     photo = ImageHelper.getRoundedCornerBitmap(Bitmap.createScaledBitmap(decodedPhoto, imageSize, imageSize, false), imageSize);
                                 try {
                                     input.close();
                                 } catch (IOException e) {
                                     e.printStackTrace();
                                 }
                             }
                             cursor.close();
                       }
                       else if (cursor != null) cursor.close();
                     }
                    // With permission granted, each run writes exactly one key: the photo key on
                    // success, otherwise the placeholder key, including when the number is empty.
                    if (photo != null) {
                        mCache.addBitmapToMemoryCache(mCacheKey, photo);
                    } else {
                        mCache.addBitmapToMemoryCache(mCacheKeyHolder, mPlaceholderImage);
                    }
                } else {
                    mCache.addBitmapToMemoryCache(mCacheKeyHolder, mPlaceholderImage);
                }
            } else {
                return null;
            }
            return photo;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // If the holder has since been bound to another row, the result is not drawn, but it
            // is already cached for this contact's next bind.
            if (mHolder.position == mPosition) {
                if (bitmap != null) {
                    mHolder.contactLetter.setVisibility(View.GONE);
                    mHolder.imageItem.setImageBitmap(bitmap);
                } else
                {
                    mHolder.contactLetter.setVisibility(View.VISIBLE);
                    mHolder.imageItem.setImageBitmap(mPlaceholderImage);
                }
            }
        }
    }
}
