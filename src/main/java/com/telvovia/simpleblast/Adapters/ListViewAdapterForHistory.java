/*
 * Feeds history items to a ListView using the contact row layout, showing each item's title, its
 * blast details and a round coloured icon with the title's first letter. Each row's checked state
 * is read from the list view's own checked-item positions. That state is handed to the row, which
 * must be a ListViewItemLayout, so it can update its icon.
 */
package com.telvovia.simpleblast.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovia.simpleblast.Helpers.ImageHelper;
import com.telvovia.simpleblast.Helpers.Utils;
import com.telvovia.simpleblast.Models.HistoryItem;
import com.telvovia.simpleblast.R;
import com.telvovia.simpleblast.Views.ListViewItemLayout;

import java.util.List;
import java.util.Map;

public class ListViewAdapterForHistory extends BaseAdapter {
    public List<HistoryItem> historyItems;
    public boolean isModeOn = false;
    private LayoutInflater mInflator;
    private Context mContext;

    public ListViewAdapterForHistory(Context context, List<HistoryItem> values) {
        mContext = context;
        // Keeps the caller's list itself rather than a copy, so edits to that list change what the
        // adapter reports.
        historyItems = values;
        mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tempContactBmps = Utils.getContactBitmapsArray(context, imageSize);
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public HistoryItem getItem(int arg0) {
        return historyItems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row index doubles as the item id.
        return arg0;
    }

    Map<Integer, Bitmap> tempContactBmps;
     int imageSize = 200;

    @Override
    public View getView(final int position, View view, ViewGroup list) {
        final HistoryItem historyItem = getItem(position);
        ViewHolderItem viewHolderItem = new ViewHolderItem();

        // A new row is inflated only when there is no view to recycle; otherwise the holder saved
        // in its tag is reused.
        if (view == null) {
            view = mInflator.inflate(R.layout.contacts_list_item, list, false);

            viewHolderItem.textTop = (TextView) view.findViewById(R.id.contact_name);
            viewHolderItem.textBottom = (TextView) view.findViewById(R.id.contact_phone);
            viewHolderItem.imageItem = (ImageView) view.findViewById(R.id.contact_icon);
            viewHolderItem.contactLetter = (TextView) view.findViewById(R.id.contact_letter);

            view.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) view.getTag();
        }

        // The cast requires the adapter to be attached to a ListView; a position missing from the
        // checked set counts as unchecked.
        boolean isChecked = ((ListView) list).getCheckedItemPositions().get(position, false);

        viewHolderItem.position = position;

        viewHolderItem.textTop.setText(historyItem.getTitle());
        viewHolderItem.textBottom.setText(historyItem.getBlastDetails());

        String keyString = historyItem.getTitle();

        int color = Utils.pickColor(keyString, mContext);

        // A fresh 200 by 200 bitmap filled with the title's colour is built and rounded on every
        // call, for new and recycled rows alike.
        Bitmap tempBmp = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        tempBmp.eraseColor(color);

        Bitmap roundedBmp = ImageHelper.getRoundedCornerBitmap(tempBmp, imageSize);
        viewHolderItem.contactLetter.setVisibility(View.VISIBLE);
        viewHolderItem.imageItem.setImageBitmap(roundedBmp);

        // An empty title shows the letter B; otherwise the first character of the upper-cased
        // title is shown, so "team" gives "T".
        if (historyItem.getTitle().length() > 0) {
            viewHolderItem.contactLetter.setText(String.valueOf(historyItem.getTitle().toUpperCase().charAt(0)));
        } else {
            viewHolderItem.contactLetter.setText("B");
        }

        // The inflated root of contacts_list_item has to be a ListViewItemLayout here, or the cast
        // fails.
        ListViewItemLayout itemLayout = (ListViewItemLayout) view;
        itemLayout.UpdateIconView(isChecked);

        return view;
    }

    static class ViewHolderItem {
        TextView textTop;
        TextView textBottom;
        ImageView imageItem;
        TextView contactLetter;
        int position;

    }

}
