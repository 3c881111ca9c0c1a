/*
 * Feeds a ListView with contact rows built from strings holding a name, a newline and an optional
 * phone number, showing the name, a formatted number, an initial letter and either a contact photo
 * or a colored placeholder. getView reuses inflated rows through a ViewHolder kept in the view's
 * tag, then checks the application's shared memory cache under a photo key and a placeholder key,
 * both built from the name plus the digits-only phone. When both keys miss, a ThumbnailTask looks
 * the number up in the contacts provider off the main thread, caches the outcome under one of the
 * two keys, and shows it only if the holder still belongs to the same position. Row clicks are
 * passed on to the ListView, whose checked positions then drive each row's icon.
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telvovia.simpleblast.Application.SimpleblastApplication;
import com.telvovia.simpleblast.Helpers.ImageHelper;
import com.telvovia.simpleblast.Helpers.MemoryCache;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.Helpers.Utils;
import com.telvovia.simpleblast.R;
import com.telvovia.simpleblast.Views.ListViewItemLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class CustomAdapterForContacts extends BaseAdapter {

    private Context mContext;
    LayoutInflater mInflater;
    /**
     * Each entry is split on "\n": part 0 is the name and part 1, if present, the raw phone; an
     * entry without a newline yields a one-element array.
     */
    public String[] recipients;
    private ContentResolver crFull;
    private MemoryCache mMemoryCache;
    int imageSize;
    /**
     * Placeholder bitmaps keyed by the color int that Utils.pickColor returns, built once at
     * imageSize.
     */
    Map<Integer, Bitmap> tempContactBmps;
    /**
     * Overwritten on every getView call; each ThumbnailTask copies the value when it is
     * constructed, so binding a later row does not change an earlier task's placeholder.
     */
    Bitmap bmp;

    public CustomAdapterForContacts(Context context, String[] data) {
        mContext = context;

        this.recipients = data;

        crFull = mContext.getContentResolver();
        mMemoryCache = ((SimpleblastApplication) mContext.getApplicationContext()).getCache();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Square size in pixels for placeholders; ThumbnailTask sets its own 200, so the two
        // values must change together.
        imageSize = 200;
        tempContactBmps = Utils.getContactBitmapsArray(mContext, imageSize);
    }

    /**
     * Same lookup as getItem but typed as String; an out-of-range position throws
     * ArrayIndexOutOfBoundsException, and a null Integer fails when unboxed.
     */
    public String GetItemAtPosition(Integer position) {
        return recipients[position];
    }


    public int getCount() {
        return recipients.length;
    }

    @Override
    public Object getItem(int position) {
        return recipients[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever the recipients array changes.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        Log.v("Contact list", "Position: " + pos);
        // For example, "Ann\n5551234" gives ["Ann", "5551234"], and "Ann" gives ["Ann"].
        final String[] item = recipients[pos].split("\n");


        ViewHolder holder;
        View view = convertView;
        // Child views are found by id only for newly inflated rows; recycled rows bring their
        // holder along in the tag.
        if (convertView == null) {
            // inflate the list item layout
            view = mInflater.inflate(R.layout.contacts_list_item, parent, false);

            // initialize the view holder
            holder = new ViewHolder();
            holder.imageItem = (ImageView) view.findViewById(R.id.contact_icon);
            holder.textTop = (TextView) view.findViewById(R.id.contact_name);
            holder.textBottom = (TextView) view.findViewById(R.id.contact_phone);
            holder.contactLetter = (TextView) view.findViewById(R.id.contact_letter);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Records which position this view now shows; ThumbnailTask compares it on completion and
        // drops a result that arrives after the row has been recycled.
        holder.position = pos;


        holder.textTop.setText(item[0], TextView.BufferType.NORMAL);
        //set the letter tag - 1st char
        holder.contactLetter.setText(item[0].length() > 0 ? String.valueOf(item[0].toUpperCase().charAt(0)) : "");
        if (item.length > 1) {
            String formatedPhone = PhoneNumberFormatter.FormatPhoneNumber(item[1]);
            holder.textBottom.setText(formatedPhone, TextView.BufferType.NORMAL);

        } else {
            holder.textBottom.setText("", TextView.BufferType.NORMAL);

        }
        // Assumes the parent is a ListView; both the click forwarding and the checked-state lookup
        // below rely on it.
        final ListView list = (ListView) parent;

        // Clears the letter and image before the cache and async steps, so a recycled row does not
        // keep showing the previous contact while loading.
        holder.contactLetter.setVisibility(View.GONE);
        holder.imageItem.setImageBitmap(null);

        //get some color value
        String firstName = item[0];

        // The color picks the placeholder; if the map has no entry for that color, bmp is null.
        int newColor = Utils.pickColor(firstName, mContext);
        bmp = tempContactBmps.get(newColor);

        // An entry without a number has no second part.
        String phone = PhoneNumberFormatter.GetOnlyNumbers(item.length > 1 ? item[1] : "");
        // A hit under "contact_phone" holds a real photo, and a hit under "contact_phone_holder"
        // records an earlier lookup that found none; either hit skips the background task.
        Bitmap bmpContact = mMemoryCache.getBitmapFromMemCache("contact_phone" + item[0] + phone);
        if (bmpContact == null) {
            bmpContact = mMemoryCache.getBitmapFromMemCache("contact_phone_holder" + item[0] + phone);
            if (bmpContact == null) {

                // The task captures the holder rather than the view, along with the split item, so
                // it can check the bound position later.
                ThumbnailTask task = new ThumbnailTask(pos, holder, bmp, mContext, item);

                // load the contact photo on a separate thread
                task.execute();
            } else {
                // A placeholder hit also shows the initial letter over the colored bitmap.
                holder.imageItem.setImageBitmap(bmpContact);
                holder.contactLetter.setVisibility(View.VISIBLE);

            }
        } else {
            holder.imageItem.setImageBitmap(bmpContact);
        }

        // The listener is reattached on every bind so that it captures the current pos and list.
        view.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                ((ListViewItemLayout) v).onClick(v);

                // Lets the ListView apply its choice mode and notify its item-click listener,
                // which keeps getCheckedItemPositions in step with taps.
                list.performItemClick(v, pos, 0);

            }
        });
        // check the row's checked state and update its icon accordingly
        boolean isChecked = list.getCheckedItemPositions().get(pos, false);
        ((ListViewItemLayout) view).UpdateIconView(isChecked);
        Log.v("Checked", isChecked + "");
        return view;
    }



    /**
     * Reads the enclosing adapter's crFull and mMemoryCache from doInBackground, then updates the
     * captured holder in onPostExecute on the main thread.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private int mPosition;
        private ImageView imageItem;
        TextView textTop, textBottom;
        private TextView contactLetter;

        private int imageSize;
        private Bitmap mPlaceholderImage;
        private Context mContext;

        String[] item;
        private ViewHolder mHolder;

        public ThumbnailTask(int position, ViewHolder holder, Bitmap bmp, Context context, String[] item) {
            mPosition = position;
            mContext = context;
            imageSize = 200;
            mPlaceholderImage = bmp;
            mHolder = holder;
            this.item = item;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bmpIcon = null;
            // Without READ_CONTACTS nothing is queried or cached, so the task returns null and
            // each later bind of that row starts another task.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                String name = item[0];
                String phone = PhoneNumberFormatter.GetOnlyNumbers(item.length > 1 ? item[1] : "");
                // With no digits, the lookup is skipped but the placeholder is still cached, under
                // a key with an empty phone part.
                if (phone != null && !phone.equals("")) {
                    Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
                    // PhoneLookup matches the number against stored contacts; only the first
                    // matching contact's photo is used.
                    Cursor phoneCursor = crFull.query(phoneUri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                    if (phoneCursor != null) {
                        if (phoneCursor.moveToFirst()) {
                            long contactId = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));

                            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

                            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(crFull, person);
                            if (in != null) {
                                Bitmap photo = BitmapFactory.decodeStream(in);
                                // With filtering off and a square target, a non-square photo is
                                // stretched, not cropped. A photo that can't be decoded gives none.
                                if (photo != null) {
                                    Bitmap boxedimage = Bitmap.createScaledBitmap(photo, imageSize, imageSize, false);

                                    bmpIcon = ImageHelper.getRoundedCornerBitmap(boxedimage, imageSize);
                                }
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The cursor is closed on both the match and no-match branches.
                            phoneCursor.close();


                        } else phoneCursor.close();
                    }
                }
                // Caching the placeholder when no photo is found stops later binds from querying
                // again for contacts that have no photo.
                if (bmpIcon != null) {
                    mMemoryCache.addBitmapToMemoryCache("contact_phone" + name + phone, bmpIcon);
                } else {
                    mMemoryCache.addBitmapToMemoryCache("contact_phone_holder" + name + phone, mPlaceholderImage);

                }
            }
            return bmpIcon;
        }

        @Override
        protected void onPostExecute(Bitmap thumbnail) {
            // The row may have been recycled for another position meanwhile.
            if (mHolder.position != mPosition) return;
            // if the thumbnail was succesfully retrieved, display it
            if (thumbnail != null) {

                mHolder.contactLetter.setVisibility(View.GONE);

                mHolder.imageItem.setImageBitmap(thumbnail);
                // Cross-fades from transparent to the photo over 500 ms; this drawable immediately
                // replaces the bitmap set just above.
                final TransitionDrawable td =
                        new TransitionDrawable(new Drawable[]{
                                new ColorDrawable(Color.TRANSPARENT),
                                new BitmapDrawable(thumbnail)
                        });
                td.setCrossFadeEnabled(true);

                mHolder.imageItem.setImageDrawable(td);
                td.startTransition(500);

            } else {

                // Reached when no photo was found or permission is missing; the letter is drawn
                // over the placeholder, which may be null.
                mHolder.contactLetter.setVisibility(View.VISIBLE);
                mHolder.imageItem.setImageBitmap(mPlaceholderImage);
            }
        }
    }


    /**
     * Holds a row's child views so they are looked up once, plus the position currently bound to
     * that row.
     */
    static class ViewHolder {
        ImageView imageItem;
        TextView textTop, textBottom;
        TextView contactLetter;
        int position;
    }

}
