/*
 * Shows a list of UserWizz as rows of row_friend_list, each with the user's display name in an
 * italic asset font and their wizz count. refreshList replaces the backing list and redraws only
 * when the new list differs, while incrementCount changes a count in place without notifying.
 * getView recycles rows through a holder kept in the row's tag.
 */
package com.meltazo.wizz.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltazo.wizz.R;
import com.meltazo.wizz.model.UserWizz;

import java.util.ArrayList;

public class UserListAdapter extends ArrayAdapter<UserWizz> {

    private ArrayList<UserWizz> mUserList;
    private LayoutInflater mLayoutInflater;

    public UserListAdapter (Context context, ArrayList<UserWizz> userList) {

        super(context, R.layout.row_friend_list, userList);

        // getCount and getItem read this field, not the list given to super, so a list swapped in
        // by refreshList is what the rows show.
        this.mUserList = userList;

        mLayoutInflater = LayoutInflater.from(context);
    }

    public void refreshList(ArrayList<UserWizz> refreshedList) {

        // The list is swapped whenever refreshedList differs from the current one, so removed users
        // and an empty list show too.
        if (!mUserList.equals(refreshedList)) {
            mUserList = refreshedList;
            notifyDataSetChanged();
        }
    }

    public void incrementCount(int position){
        // No redraw follows, so the new count appears only after the next notify or rebind of that
        // row.
        getItem(position).incrementWizzSent();
    }

    @Override
    public int getCount() {
        return (mUserList == null) ? 0 : mUserList.size();
    }

    @Override
    public UserWizz getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        UserViewHolder userViewHolder;

        if (row == null) {
            row = mLayoutInflater.inflate(R.layout.row_friend_list, parent, false);
            userViewHolder = new UserViewHolder();
            userViewHolder.mNameTextView = row.findViewById(R.id.nameFriend);
            userViewHolder.mNbWizzSentTextView = row.findViewById(R.id.nbWizzSentTextView);

            // Loaded only when a new row is inflated, so recycled rows keep the font already set.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/SortsMillGoudy-Italic.ttf");
            userViewHolder.mNameTextView.setTypeface(tf);

            row.setTag(userViewHolder);
        } else {
            // A recycled row already carries its holder, so the view lookups are skipped.
            userViewHolder = (UserViewHolder) row.getTag();
        }

        UserWizz user = getItem(position);
        userViewHolder.mNameTextView.setText(String.valueOf(user.getDisplayName()));
        userViewHolder.mNbWizzSentTextView.setText(String.valueOf(user.getNbWizzSent()));

        return row;
    }

    public static class UserViewHolder {
        TextView mNameTextView;
        TextView mNbWizzSentTextView;
    }
}
