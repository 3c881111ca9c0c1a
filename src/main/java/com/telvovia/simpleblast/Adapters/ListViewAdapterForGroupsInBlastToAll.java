/*
 * Feeds a list of groups to an Android list view, one row per group, showing the group's title, a
 * singular or plural count of its selected recipients, and an icon. The icon is either the group's
 * saved JPEG from the app's files directory or a coloured placeholder with the title's first
 * letter on top. The JPEG is loaded off the UI thread by ThumbnailTask through the shared
 * MemoryCache. Each row's ViewHolderItem records the position it last showed, and the task checks
 * that position before drawing, so a recycled row never gets another group's image.
 */
package com.telvovia.simpleblast.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovia.simpleblast.Helpers.ImageHelper;
import com.telvovia.simpleblast.Helpers.MemoryCache;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Helpers.Utils;
import com.telvovia.simpleblast.Models.Group;
import com.telvovia.simpleblast.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Map;

public class ListViewAdapterForGroupsInBlastToAll extends BaseAdapter
{
    private ArrayList mGroups;
    private Context mContext;
    /**
     * Cached child views of one row, stored as the row view's tag; position is the list index the
     * row was last bound to, and it is what ThumbnailTask compares against.
     */
    static class ViewHolderItem
    {
        TextView textTop;
        TextView textBottom;
        ImageView imageItem;
        TextView contactLetter;
        int position;
    }

    public ListViewAdapterForGroupsInBlastToAll(Context context, ArrayList groups, MemoryCache mCache)
    {
        mContext = context;
        this.mCache = mCache;
        // Copies the caller's list, so later changes to that list only show up after
        // refreshGroups.
        mGroups = new ArrayList(groups);
        // Placeholder bitmaps keyed by colour value; getView looks one up with the colour that
        // Utils.pickColor gives for a group title.
        tempContactBmps = Utils.getContactBitmapsArray(mContext, imageSize);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return mGroups.size();
    }

    @Override
    public Object getItem(int i)
    {
        return mGroups.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The row index doubles as the item id, so an id can point to a different group after
        // refreshGroups.
        return i;
    }

    private LayoutInflater mInflater;
    private Map<Integer,Bitmap> tempContactBmps;
    /**
     * Replaces the contents of the adapter's own list in place, then tells the list view to
     * redraw.
     */
    public void refreshGroups(ArrayList<Group> groups)
    {
        mGroups.clear();
        mGroups.addAll(groups);
        notifyDataSetChanged();
    }

    private static final int imageSize = 200;
    private MemoryCache mCache;
    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {

        Group group = TextFormatHelper.as(Group.class, mGroups.get(position));

        // This holder is only used when a new row is inflated; for a recycled row it is replaced
        // by the holder already kept in the view's tag.
        ViewHolderItem viewHolderItem = new ViewHolderItem();

        if ( view == null )
        {
            // fill in your items
            view = mInflater.inflate(R.layout.contacts_list_item, viewGroup, false);
            viewHolderItem.imageItem = (ImageView) view.findViewById(R.id.contact_icon);
            viewHolderItem.textTop = (TextView) view.findViewById(R.id.contact_name);
            viewHolderItem.textBottom = (TextView) view.findViewById(R.id.contact_phone);
            viewHolderItem.contactLetter = (TextView) view.findViewById(R.id.contact_letter);

            view.setTag(viewHolderItem);
        }
        else
        {
            viewHolderItem = (ViewHolderItem) view.getTag();
        }
        // Marks which position this holder now shows, so a ThumbnailTask still running for the
        // row's old position discards its result.
        viewHolderItem.position = position;

        viewHolderItem.textTop.setText(group.GetGroupTitle(), TextView.BufferType.NORMAL);
        viewHolderItem.contactLetter.setVisibility(View.GONE);
        // Clears the recycled row's previous icon before any background load starts, so the old
        // group's image does not linger.
        viewHolderItem.imageItem.setImageBitmap(null);

        ArrayList groupContacts = group.GetGroupContacts();

        // For example, 1 contact gives "1 recipient selected" and 3 give "3 recipients selected";
        // with none the line is hidden.
        if (groupContacts.size() > 0) {

            if (groupContacts.size() == 1) {
                viewHolderItem.textBottom.setText(groupContacts.size() + " recipient selected");
            } else {
                viewHolderItem.textBottom.setText(groupContacts.size() + " recipients selected");
            }
            viewHolderItem.textBottom.setVisibility(View.VISIBLE);
        } else {
            // Do not display number of selected contacts
            viewHolderItem.textBottom.setVisibility(View.GONE);
        }

        String keyString = group.GetGroupTitle();

        int color = Utils.pickColor(keyString, mContext);
        Bitmap tempBmp = tempContactBmps.get(color);

        // The letter is set for every row but stays hidden unless the placeholder is shown; an
        // empty title gives an empty letter.
        viewHolderItem.contactLetter.setText(keyString.length() > 0 ? String.valueOf(keyString.toUpperCase().charAt(0)) : "");

        // Looks for <groupId>.jpg in the app's private files directory, the same file that
        // openFileInput reads in the task.
        File file = new File(mContext.getFilesDir().getAbsolutePath(), group.GetGroupID() + ".jpg");

        if (file.exists()) {
            // Load the saved group image in the background
            ThumbnailTask task = new ThumbnailTask(position, viewHolderItem, group.GetGroupTitle(), group.GetGroupID(), tempBmp, mContext);
            task.execute();

        } else {
            // Set image as drawn letter
            viewHolderItem.contactLetter.setVisibility(View.VISIBLE);
            viewHolderItem.imageItem.setImageBitmap(tempBmp);
        }

        return view;
    }

    /**
     * Loads one group icon in the background and applies it on the UI thread only if its holder
     * still shows the same position.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        private int mPosition;
        private ViewHolderItem mHolder;
        private Bitmap mPlaceholderImage;
        private Context mContext;
        private String mGroupId;
        private int imageSize;

        ThumbnailTask(int position, ViewHolderItem holder, String name, String groupId, Bitmap placeholderImage, Context context) {
            mPosition = position;
            mContext = context;
            mGroupId = groupId;
            imageSize = 200;
            mPlaceholderImage = placeholderImage;
            mHolder = holder;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            // The memory cache is checked first, keyed by group id; on a miss the file is decoded,
            // and any failure to open or decode it leaves bmp null.
            Bitmap bmp = mCache.getBitmapFromMemCache(mGroupId);
            if (bmp == null) {
                try {
                    FileInputStream fis = mContext.openFileInput(mGroupId + ".jpg");
                    bmp = BitmapFactory.decodeStream(fis);
                    fis.close();
                } catch (Exception ex) {
                }
            } else {
                Log.i("Get image from cache", "true");
            }

            if (bmp != null) {
                // Whatever its source size, the icon is scaled to 200 by 200 before ImageHelper
                // rounds its corners.
                Bitmap resizedBmp = Bitmap.createScaledBitmap(bmp, imageSize, imageSize, true);
                return ImageHelper.getRoundedCornerBitmap(resizedBmp, imageSize);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Skip if the row has been recycled for another position
            if (mHolder.position == mPosition) {
                // A failed load falls back to the placeholder bitmap and shows the letter, the
                // same as the no-file case in getView.
                if (bitmap != null) {
                    mHolder.contactLetter.setVisibility(View.GONE);
                    mHolder.imageItem.setImageBitmap(bitmap);
                } else {
                    mHolder.contactLetter.setVisibility(View.VISIBLE);
                    mHolder.imageItem.setImageBitmap(mPlaceholderImage);
                }
            }
        }
    }
}
