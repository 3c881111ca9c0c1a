/*
 * Adapts a list of Group objects to the cells of a GridView. Each cell shows the title, a contact
 * count, a selection marker in selection mode, and either a merged group image or a colored
 * background with the title's first letter. Images live in the shared MemoryCache keyed by group
 * ID, and a cached image is shown only while a file named after the ID exists in the app's files
 * directory. Otherwise the cell gets its color and a ThumbnailTask builds the merged image on the
 * thread pool. taskList holds positions with a running task, so a second task for the same
 * position cancels itself.
 */
package com.telvovia.simpleblast.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.ImageHelper;
import com.telvovia.simpleblast.Helpers.MemoryCache;
import com.telvovia.simpleblast.Helpers.Utils;
import com.telvovia.simpleblast.Managers.GroupManager;
import com.telvovia.simpleblast.Models.Group;
import com.telvovia.simpleblast.R;
import com.telvovia.simpleblast.Views.GridViewItemLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GroupAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor, not a copy, so refreshGroups clears and refills that
     * same object.
     */
    private ArrayList<Group> mGroups;
    private LayoutInflater mInflater;
    private MemoryCache mMemoryCache;
    public boolean isModeOn = false;
    private Context mContext;
    /**
     * Positions whose ThumbnailTask has not finished. A position is added in the task constructor,
     * which getView calls, and removed in onPostExecute, so it is changed on the UI thread.
     */
    private List<Integer> taskList;

    public GroupAdapter(Context context, ArrayList<Group> group, MemoryCache memoryCache) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroups = group;
        mMemoryCache = memoryCache;
        taskList = new ArrayList<Integer>();
    }

    public void refreshGroups(ArrayList<Group> list) {
        mGroups.clear();
        mGroups.addAll(list);
        notifyDataSetChanged();
        // Clearing taskList lets new tasks start at positions whose old tasks are still running;
        // those old tasks check the holder's group ID before drawing.
        taskList.clear();
    }

    /**
     * Drops the cached image of each listed group ID except Constants.groupIdToUpdateImage, then
     * resets that shared value to empty so the exemption lasts for one call only.
     */
    public void updateCache(Set<String> toDelete){
      for(String s : toDelete) {
        if(!s.equals(Constants.groupIdToUpdateImage)) {
          mMemoryCache.removeBitmapFromMemCache(s);
        }
      }
      Constants.groupIdToUpdateImage = "";
    }

    @Override
    public int getCount() {
      return mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    static class ViewHolderItem {
        RelativeLayout scale;
        RelativeLayout uncheckedSide;
        RelativeLayout selector;
        TextView textMain;
        TextView textCount;
        TextView textLetter;
        View opacityView;
        int position;
        String groupId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("position",""+position);
        GridView mGridView = (GridView) parent;
        Group group = mGroups.get(position);
        // The grid's checked state for this position; it is used only when isModeOn is true.
        boolean checked = mGridView.getCheckedItemPositions().get(position, false);
        String groupTitle = "";
        ViewHolderItem viewHolder = new ViewHolderItem();

        if (convertView == null) {
                convertView = mInflater.inflate(R.layout.group_item, parent, false);
                viewHolder.textLetter = (TextView) convertView.findViewById(R.id.grid_item_letter);
                viewHolder.textMain = (TextView) convertView.findViewById(R.id.grid_item_text);
                viewHolder.textCount = (TextView) convertView.findViewById(R.id.grid_item_text_count);
                viewHolder.uncheckedSide = (RelativeLayout) convertView.findViewById(R.id.grid_item_unchecked);
                viewHolder.selector = (RelativeLayout) convertView.findViewById(R.id.selector);
                viewHolder.scale = (RelativeLayout) convertView.findViewById(R.id.scale);

                viewHolder.opacityView = convertView.findViewById(R.id.image_opacity);
                convertView.setTag(viewHolder);
                Log.v("inflate",""+position);
            } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
            Log.v("convertView",""+position);
            }
            groupTitle = group.GetGroupTitle();
            viewHolder.position = position;
            viewHolder.groupId = group.GetGroupID();

            // A cached image counts only while its file exists; for example, group 7 needs 7.jpg
            // in the files directory. If the file is gone, the bitmap is evicted and a new merged
            // image is requested.
            Bitmap bmp = mMemoryCache.getBitmapFromMemCache(group.GetGroupID());
            if (bmp != null) {
                    File myFile = new File(mContext.getFilesDir().getAbsolutePath(), group.GetGroupID() + ".jpg");
                    if (myFile.exists()) {
                        BitmapDrawable mDraw = new BitmapDrawable(bmp);
                        viewHolder.scale.setBackground(mDraw);
                        viewHolder.textLetter.setText("");
                        // The opacity view is shown over an image and hidden over a plain color.
                        viewHolder.opacityView.setVisibility(View.VISIBLE);
                    } else {
                        mMemoryCache.removeBitmapFromMemCache(group.GetGroupID());
                        int colorIndex = Utils.pickColor(groupTitle, mContext);
                        viewHolder.scale.setBackgroundColor(colorIndex);
                        // An empty title shows no letter.
                        viewHolder.textLetter.setText(groupTitle.length() > 0 ? String.valueOf(groupTitle.charAt(0)) : "");
                        viewHolder.opacityView.setVisibility(View.INVISIBLE);
                        ThumbnailTask task = new ThumbnailTask(position, viewHolder, group, mContext);
                        // The thread pool lets several cells build their images in parallel
                        // instead of one after another on AsyncTask's serial default.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
                    }
            } else {
                    mMemoryCache.removeBitmapFromMemCache(group.GetGroupID());
                    int colorIndex = Utils.pickColor(groupTitle, mContext);
                    viewHolder.scale.setBackgroundColor(colorIndex);
                    viewHolder.textLetter.setText(groupTitle.length() > 0 ? String.valueOf(groupTitle.charAt(0)) : "");
                    viewHolder.opacityView.setVisibility(View.INVISIBLE);
                    ThumbnailTask task = new ThumbnailTask(position, viewHolder, group, mContext);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
            }
            viewHolder.textMain.setText(groupTitle);
            // The count is read from GroupManager on every bind, on the UI thread.
            viewHolder.textCount.setText(" " + GroupManager.GetGroupContactsCount(mContext, group.GetGroupID()));
            viewHolder.selector.setVisibility(isModeOn ? View.VISIBLE : View.GONE);

            // Outside selection mode a cell is drawn unchecked, whatever the grid's checked
            // positions say.
            if (!isModeOn)
          ((GridViewItemLayout) convertView).setViewState(convertView, false);
          else
          ((GridViewItemLayout) convertView).setViewState(convertView, checked);
          return convertView;
          }




    /**
     * Builds one group's merged image at size 500 and caches it under the group ID. It then draws
     * the image if the cell still shows that group.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {
          private int mPosition;
          private ViewHolderItem mHolder;
          private String mGroupId;
          private Context mContext;
          private boolean animate;
          boolean cancelTask=false;

       ThumbnailTask(int position, ViewHolderItem holder, Group g, Context c) {
           mPosition = position;
           mHolder = holder;
           mContext = c;
           mGroupId = g.GetGroupID();
           animate = false;
           // skip if a task for this position is already running
           if (!taskList.contains(position))
           taskList.add(position);
           else
           {
            cancelTask=true;
            // cancelTask makes doInBackground skip the work, and cancel(true) marks the task
            // cancelled. AsyncTask then calls onCancelled instead of onPostExecute, so only the
            // first task for a position removes that position from taskList.
            cancel(true);
           }
       }

       @Override
       protected BitmapDrawable doInBackground(Void... params) {
         if(!cancelTask) {
           // The group ID must parse as an int; an ID that isn't numeric throws here on the
           // background thread.
           Bitmap bitmap = ImageHelper.GetGroupMergedImage(500, Integer.parseInt(mGroupId), mContext);
           if (bitmap != null) {
             // Cached before it is drawn, so a later bind can show the image from the cache even
             // if this cell has been reused by then.
             mMemoryCache.addBitmapToMemoryCache(mGroupId, bitmap);
             return new BitmapDrawable(bitmap);
           } else
             return null;
         }
         else return null;
       }
       @Override
       protected void onPostExecute(BitmapDrawable bitmap) {
           // The cell must still show this group: refreshGroups may have put another one there.
           if (mHolder.position == mPosition && mGroupId.equals(mHolder.groupId)) {
               Log.i("Load group image", String.valueOf(mPosition));
               if (bitmap != null) {
                   if (animate)
                       ImageViewAnimatedChange(mContext, mHolder.scale, bitmap);
                   else
                       mHolder.scale.setBackground(bitmap);
                   mHolder.textLetter.setText("");
                   mHolder.opacityView.setVisibility(View.VISIBLE);
               }
               else
                   mHolder.opacityView.setVisibility(View.INVISIBLE);
           }
           // new Integer makes this call remove(Object), taking out the position value; a plain
           // int would call remove(int index) and remove whatever element sits at that index.
           taskList.remove(new Integer(mPosition));
       }
   }
    /**
     * Cross-fades from the view's current background to newImage over 500 ms. The old background
     * is read before either setter runs, and the background left on the view is the transition,
     * not the bitmap alone.
     */
    private static void ImageViewAnimatedChange(Context c, final RelativeLayout v, final BitmapDrawable newImage) {
        final Drawable[] arrayDrawable = new Drawable[2];
        arrayDrawable[0] = v.getBackground();
        arrayDrawable[1] = newImage;
        final TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
        transitionDrawable.setCrossFadeEnabled(true);
        v.setBackgroundDrawable(newImage);
        v.setBackground(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
}
