/*
 * Binds a list of FolderList items to ListView rows. It inflates folder_list_item only when no
 * recycled row is offered, and it fills the thumbnail, name and count on every call. The adapter
 * keeps the caller's list by reference rather than copying it, so later changes to that list
 * appear when the list view redraws.
 */
package com.lorvonex.foldering.folderlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonex.foldering.R;

import java.util.ArrayList;

/**
 * Rows of folders: thumbnail, name and photo count.
 */
public class FolderListAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<FolderList> folderlists;

    public FolderListAdapter(Context context, ArrayList<FolderList> folderlists) {
        mContext = context;
        this.folderlists = folderlists;
    }

    @Override
    public int getCount() {
        return folderlists.size();
    }

    @Override
    public Object getItem(int position) {
        return folderlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row position and not the folder.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous folder, so all three views are set below on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.folder_list_item, parent, false);
        }
        FolderList folder = folderlists.get(position);
        ((ImageView) convertView.findViewById(R.id.folder_thumb)).setImageBitmap(folder.getThumbnail());
        ((TextView) convertView.findViewById(R.id.folder_name)).setText(folder.getFolderName());
        ((TextView) convertView.findViewById(R.id.folder_count)).setText(String.valueOf(folder.getNofPhotos()));
        return convertView;
    }
}
