/*
 * Adapter behind a list or grid of overlay category icons, one row for each OverlayBeans entry.
 * getView turns the entry's overlay name into a path segment and shows that category's
 * favicon.png. It reads the icon from a folder on external storage when
 * CommonUtilities.isOverlayFileFound reports it there, and otherwise has Picasso fetch it from the
 * CommonUtilities.Overlay base address. A selected index is kept alongside, which callers set and
 * read back through the accessor pair.
 */
package com.talsato.shimmer.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.bean.OverlayBeans;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class OverlayCategoryAdapter extends BaseAdapter {

    Context mContext;
    /**
     * The caller's list itself, not a copy, so getCount and getView see any later changes the
     * caller makes to it.
     */
    ArrayList<OverlayBeans> filterUris;
    /**
     * Starts at 0, the first entry, until setSelectFilter changes it.
     */
    private int selectFilter = 0;

    public OverlayCategoryAdapter(Context mContext, ArrayList<OverlayBeans> filterNames) {
        this.filterUris = filterNames;
        this.mContext = mContext;
    }

    public void setSelectFilter(int selectFilter) {
        this.selectFilter = selectFilter;
    }

    public int getSelectFilter() {
        return selectFilter;
    }

    @Override
    public int getCount() {
        return filterUris.size();
    }

    @Override
    public Object getItem(int position) {
        return filterUris.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EffectHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so layout_* attributes on the layout's root element are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.snow_bottom_filter,null);
            holder = new EffectHolder();
            holder.filteredImg = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else
            holder = (EffectHolder) convertView.getTag();
        // Trimmed and with spaces turned into %20, the name serves both as a URL segment and as
        // the local folder name. For example " Pink Hearts " becomes "Pink%20Hearts", so the
        // folder on storage must carry the %20 in its name too.
        String CategoryName = filterUris.get(position).getOverlay();
        CategoryName = CategoryName.trim().replaceAll(" ","%20");

        // Use the locally stored icon when present, otherwise load it from the remote location
        if(CommonUtilities.isOverlayFileFound(CategoryName,"favicon.png")) {
            String path = Environment.getExternalStorageDirectory().toString();
            // The local icon sits at <external storage><SDCardPath>Overlay/<name>/favicon.png, the
            // same file name that was checked for above.
            File file = new File(path + CommonUtilities.SDCardPath + "Overlay/" + CategoryName + "/favicon.png");
            Uri bmpUriFrame = Uri.fromFile(file);
            // A remote load still pending for this recycled row would overwrite the icon.
            Picasso.with(mContext).cancelRequest(holder.filteredImg);
            holder.filteredImg.setImageURI(bmpUriFrame);
        }else{
            Log.e("URL",CommonUtilities.Overlay+CategoryName+"/favicon.png");
            // The remote address is the Overlay base with the encoded name and /favicon.png
            // appended.
            Picasso.with(mContext).load(CommonUtilities.Overlay+CategoryName+"/favicon.png").into(holder.filteredImg);
        }
        return convertView;
    }

    /**
     * Caches the icon view, so findViewById runs once for each inflated row rather than on every
     * bind.
     */
    class EffectHolder {
        ImageView filteredImg;
    }
}
