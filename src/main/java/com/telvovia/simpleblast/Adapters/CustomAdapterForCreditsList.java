/*
 * Binds credit-package strings of the form name, newline, amount to checkable rows, showing both
 * parts and mirroring the ListView's checked positions into each row's CheckedTextView.
 */
package com.telvovia.simpleblast.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovia.simpleblast.R;

public class CustomAdapterForCreditsList extends BaseAdapter {

    private Context context;
    public String[] packages;
    LayoutInflater mInflater;



    public String GetItemAtPosition(Integer position)
    {
        return packages[position] ;
    }


    public CustomAdapterForCreditsList(Context context, String[] data) {

        this.context = context;
        this.packages = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return packages.length;
    }

    public Object getItem(int position) {
        return packages[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {
        // Every entry must contain a newline, because item[1] is read without a length check.
        String[] item = packages[pos].split("\n");
        // getCheckedItemPositions returns null unless the ListView is in a choice mode, and the
        // row binding depends on it.
        SparseBooleanArray checked = ( (ListView) parent ).getCheckedItemPositions();
        View view = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.checkable_credits_list_item,
                    parent, false);
        } else {
            view = convertView;
        }
        TextView name = (TextView)view.findViewById(R.id.credits_name);
        TextView amount = (TextView)view.findViewById(R.id.credits_amount);

        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.check_item);

        // The checked state is set on every bind so that a recycled row does not keep the state of
        // the position it showed before.
        checkedTextView.setChecked(checked.get(pos));

        name.setText(item[0], TextView.BufferType.NORMAL);
        amount.setText(item[1], TextView.BufferType.NORMAL);

        return view;
    }
}
