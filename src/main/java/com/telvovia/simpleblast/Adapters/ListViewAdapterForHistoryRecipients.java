/*
 * Feeds the recipients of one history item to a list view, one row each with the recipient's full
 * name, phone number and status. Each row also has a round coloured icon bearing the first letter
 * of the name. Every call to getView builds its icon bitmap anew, with the colour chosen by
 * Utils.pickColor from the full name.
 */
package com.telvovia.simpleblast.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovia.simpleblast.Helpers.ImageHelper;
import com.telvovia.simpleblast.Helpers.Utils;
import com.telvovia.simpleblast.Models.HistoryItemRecipient;
import com.telvovia.simpleblast.R;

import java.util.List;

public class ListViewAdapterForHistoryRecipients extends BaseAdapter {
    public List<HistoryItemRecipient> historyItems;
    public boolean isModeOn = false;
    private LayoutInflater mInflator;
    private Context mContext;

    public ListViewAdapterForHistoryRecipients(Context context, List<HistoryItemRecipient> values) {
        mContext = context;
        // Keeps the caller's list itself rather than a copy.
        historyItems = values;
        mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public HistoryItemRecipient getItem(int arg0) {
        return historyItems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row index doubles as the item id.
        return arg0;
    }

    int imageSize = 200;

    @Override
    public View getView(final int position, View view, ViewGroup list) {
        final HistoryItemRecipient historyItem = getItem(position);
        ViewHolderItem viewHolderItem = new ViewHolderItem();

        // Inflates history_recipient_list_item only when no view can be recycled; a recycled
        // view's tag already holds all five child views, including the status text.
        if (view == null) {
            view = mInflator.inflate(R.layout.history_recipient_list_item, list, false);

            viewHolderItem.textTop = (TextView) view.findViewById(R.id.contact_name);
            viewHolderItem.textBottom = (TextView) view.findViewById(R.id.contact_phone);
            viewHolderItem.textRight = (TextView) view.findViewById(R.id.status);
            viewHolderItem.imageItem = (ImageView) view.findViewById(R.id.contact_icon);
            viewHolderItem.contactLetter = (TextView) view.findViewById(R.id.contact_letter);

            view.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) view.getTag();
        }

        viewHolderItem.position = position;

        viewHolderItem.textTop.setText(historyItem.getFullName());
        viewHolderItem.textBottom.setText(historyItem.getPhoneNumber());
        viewHolderItem.textRight.setText(historyItem.getStatus());

        String keyString = historyItem.getFullName();

        int color = Utils.pickColor(keyString, mContext);

        // A new 200 by 200 ARGB bitmap is filled with the name's colour and then rounded by
        // ImageHelper for every row that is bound.
        Bitmap tempBmp = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        tempBmp.eraseColor(color);

        Bitmap roundedBmp = ImageHelper.getRoundedCornerBitmap(tempBmp, imageSize);
        viewHolderItem.contactLetter.setVisibility(View.VISIBLE);
        viewHolderItem.imageItem.setImageBitmap(roundedBmp);

        // An empty name shows the letter B; otherwise the first character of the upper-cased name
        // is shown, so "anna" gives "A".
        if (historyItem.getFullName().length() > 0) {
            viewHolderItem.contactLetter.setText(String.valueOf(historyItem.getFullName().toUpperCase().charAt(0)));
        } else {
            viewHolderItem.contactLetter.setText("B");
        }


        return view;
    }

    /**
     * Cached child views of one row, kept in the row view's tag; position records the index the
     * row was last bound to.
     */
    static class ViewHolderItem {
        TextView textTop;
        TextView textBottom;
        TextView textRight;
        ImageView imageItem;
        TextView contactLetter;
        int position;

    }

}
