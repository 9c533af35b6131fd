/*
 * Backs a list of checkable thumbnails held in a ViewManager, where a position maps to an id and
 * the id maps to a drawable. Every method that changes data calls notifyDataSetChanged so that the
 * list redraws. Each row shows the drawable, its check state and a fixed title text.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListActivity.CheckableDrawable;

import java.util.HashMap;

public class YtbListAdapterNew extends BaseAdapter {
	
	private ViewManager manager;

	public YtbListAdapterNew() {
		super();
		manager = new ViewManager(); 
	}

	@Override
	public int getCount() {
		return manager.size();
	}

	@Override
	public Object getItem(int position) {
		return manager.getValueByPos(position);
	}

	/**
	 * The item id is simply the position. For example, with 3 items, position 2 gives 2 and
	 * position 5 gives -1.
	 */
	@Override
	public long getItemId(int position) {
		if(position > manager.size()) {
			return -1;
		}
		return Math.max(-1, position);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Context ctx = viewGroup.getContext();
        
        // A recycled row is reused as is, and a row is inflated only when none is passed in.
        // attachToRoot is false because the list view adds the row itself.
        if (view == null) {
        	LayoutInflater inflater = LayoutInflater.from(ctx);
            view = inflater.inflate(R.layout.item_ytb_list_new, viewGroup, false);
        } 

        // getItem returns null past the end, so this code relies on positions staying below
        // getCount().
        final CheckableDrawable cd = (CheckableDrawable) getItem(position);
        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        
        tvTitle.setText("Video description");
        
		ImageView ivThumbnail = (ImageView) view.findViewById(R.id.ytbThumbnail);

		ivThumbnail.setImageDrawable(cd.getDrawable());
		
		CheckBox item_chbx = (CheckBox) view.findViewById(R.id.chbx_list_item);
		item_chbx.setChecked(cd.isChecked());
				
		return view;
	}
	
	public void setData(HashMap<String, CheckableDrawable> mapData) {
		manager.setData(mapData);
		notifyDataSetChanged();
	}
	
	public boolean add(String id, CheckableDrawable value) {
		boolean retVal = manager.add(id, value);
		notifyDataSetChanged();
		return retVal;
	}
	
	public String getIdByPos(int pos) {
		return manager.getIdByPos(pos);
	}
	
	/**
	 * The check state lives on the drawable object that the ViewManager's map also holds, so
	 * anyone holding the same map sees the change.
	 */
	public void setChecked(int position, boolean isChecked) {
		CheckableDrawable cd = (CheckableDrawable) getItem(position);

		cd.setChecked(isChecked);
		
		notifyDataSetChanged();
	}
	public void toggleChecked(int position) {
		CheckableDrawable cd = (CheckableDrawable) getItem(position);
		cd.setChecked(!cd.isChecked());
		notifyDataSetChanged();
	}
	public boolean isChecked(int position) {
		CheckableDrawable cd = (CheckableDrawable) getItem(position);
		return cd.isChecked();
	}
}
