/*
 * Binds YouTube Video results to list rows. Each row shows a thumbnail, an escaped title and
 * channel line, a formatted duration and a selection checkbox. Rows are inflated once and then
 * reused through a ViewHolder kept in the view's tag. Selection lives in a caller-supplied map
 * keyed by row position. Checkbox changes go through toggleSelection, which updates that map and
 * notifies the optional SelectionListener. Tapping a thumbnail passes the video's URL and title to
 * MediaLauncher.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.Video;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;
import com.dalnolor.kidsvideoplayer.youtube.MediaLauncher;
import youtube.VideoUrls;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class VideoSearchAdapter extends ArrayAdapter{

	private boolean hideCheckboxes;

	public interface SelectionListener{
		public void onSelectionChanged(int position,boolean selected);
	}
	
	private Context context;
	private List items;
	private SelectionListener selectionListener;
	
	/**
	 * Shared with the caller rather than owned here. Keys are row positions and values are always
	 * true, so containsKey alone marks a row selected. clearItems does not touch it.
	 */
	private HashMap selectedItems;
	private CheckChangeListener checkChangeListener;
	
	/**
	 * When false, getView disables every checkbox and toggleSelection changes nothing.
	 */
	private boolean selectionEnabled = true;
	
	
	public VideoSearchAdapter(Context context, HashMap selectedItems, boolean hideCheckboxes) {
		// The layout given to ArrayAdapter is not what rows show: getView inflates its own layout,
		// and getCount and getItem read items rather than the superclass storage.
		super(context,android.R.layout.simple_list_item_1,android.R.id.text1);
		this.context = context;
		this.items = new ArrayList();
		this.selectedItems = selectedItems;
		this.hideCheckboxes = hideCheckboxes;
		this.checkChangeListener = new CheckChangeListener();
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Appends after the existing rows, so positions already stored in selectedItems keep pointing
	 * at the same videos.
	 */
	public void addItems(List items){
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	public void clearItems(){
		this.items.clear();
		notifyDataSetChanged();
	}
	
	public void setSelectionEnabled(boolean enabled){
		this.selectionEnabled = enabled;
		notifyDataSetChanged();
	}
	
	public Video getItem(int position) {

		return (Video)this.items.get(position);
	}

	public int getCount() {

		return this.items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Video video =(Video)this.items.get(position);
		ViewHolder holder;
		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=vi.inflate(LayoutIds.youtube_search_gallery_item, null);
			holder =new ViewHolder(convertView);
			convertView.setTag(holder);

		}else{
			holder =(ViewHolder)convertView.getTag();
		}

		// Clears a reused view's previous picture first, so a video with no default thumbnail
		// shows an empty image instead of another row's.
		holder.getImageView().setImageResource(0);
		holder.getImageView().setBackgroundResource(0);
		
		Thumbnail sizeDefault = video.getSnippet().getThumbnails().getDefault();
		
		
		
		// The cache name is the thumbnail URL itself, and both are set before startCaching is
		// called.
		if(sizeDefault!=null){
			holder.getImageView().setRemoteUrl(sizeDefault.getUrl());
			String img = sizeDefault.getUrl();
			Log.d(getClass().getSimpleName(),img);
			holder.getImageView().setCacheName(img);
			
			holder.getImageView().startCaching();
		}

		holder.getImageView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showItemInfo(VideoUrls.getVideoUrl(video), video.getSnippet().getTitle());
				
			}
		});
		// Title and channel are HTML-escaped so their text shows literally, and String.valueOf
		// turns a null into the text "null". The kind is appended unescaped.
		holder.getTitleView().setText(Html.fromHtml("<b>" +
				TextUtils.htmlEncode(String.valueOf(video.getSnippet().getTitle()))+"</b><br>"+
				TextUtils.htmlEncode(String.valueOf(video.getSnippet().getChannelTitle()))+"<br>"+
				video.getKind()));

		// Requires each video to carry contentDetails. For example, PT4M13S is shown as 04:13.
		holder.getDurationView().setText(formatDuration(video.getContentDetails().getDuration()));
		
		CheckBox checkBox = holder.getCheckBox();
		checkBox.setEnabled(selectionEnabled);
		checkBox.setTag(position);
		// Detaching the listener first keeps setChecked on a reused row from calling
		// toggleSelection and flipping the map. The tag set above tells the listener which
		// position this checkbox now shows.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(selectedItems.containsKey(position));
		checkBox.setOnCheckedChangeListener(checkChangeListener);
		return convertView;
	}
	
	private void showItemInfo(String videoUrl, String videoTitle) {
		// The cast requires the adapter to have been built with an Activity context.
		MediaLauncher.playYouTubeVideoInternally((Activity)context, videoUrl, videoTitle);
	}
	
	public void setSelectionListener(SelectionListener listener){
		this.selectionListener = listener;
	}
	
	private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// One listener instance serves every row, so the position comes from the tag that
			// getView set.
			int position = (Integer)buttonView.getTag();
			toggleSelection(position);
		}

	}

	/**
	 * Returns the new selected state. When selection is disabled, it returns false without
	 * touching the map or the listener.
	 */
	public boolean toggleSelection(int position) {
		if(selectionEnabled){
			Boolean selected = selectedItems.containsKey(position);
			if(selected){	
				selectedItems.remove(position);
				if(selectionListener!=null){selectionListener.onSelectionChanged(position, false);}
				return false;
			}else{
				selectedItems.put(position, true);
				if(selectionListener!=null){selectionListener.onSelectionChanged(position, true);}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks up each child view on first access and keeps it, so findViewById runs once per
	 * inflated row. titleView holds the thumbnail image and titleTextView holds the text.
	 */
	class ViewHolder{
		
		View itemView;

		PendingImageView titleView;
		TextView titleTextView;
		TextView durationView;
		CheckBox checkBox;
		
		
		public ViewHolder(View itemView){
			this.itemView = itemView;
		}
		
		public CheckBox getCheckBox(){
			if(checkBox==null){
				checkBox = (CheckBox) itemView.findViewById(ResourceIds.youtube_search_gallery_item_check);
				// Hiding on the first lookup is enough, because a holder stays with its row view.
				if(hideCheckboxes){
					checkBox.setVisibility(View.GONE);
				}
			}
			return this.checkBox;
		}
		
		public TextView getTitleView(){
			if(this.titleTextView==null){
				this.titleTextView = (TextView)itemView.findViewById(android.R.id.text1);
			}
			return this.titleTextView;
		}		

		public PendingImageView getImageView(){
			if(this.titleView==null){
				this.titleView = (PendingImageView)itemView.findViewById(ResourceIds.youtube_search_gallery_item_img);
			}
			return this.titleView;
		}	

		public TextView getDurationView(){
			if(this.durationView==null){
				this.durationView = (TextView)itemView.findViewById(ResourceIds.seconds);
			}
			return this.durationView;
		}	

	}
	
	/**
	 * Tries SimpleDateFormat patterns for ISO 8601 durations in turn and keeps the first that
	 * parses. For PT13S, the first pattern fails at the literal M and the second at H, then
	 * 'PT'ss'S' yields 00:13.
	 */
	public static String formatDuration(String videoDuration){

		Calendar c=new GregorianCalendar();
		DateFormat df = new SimpleDateFormat("'PT'mm'M'ss'S'");
		try {
			c.setTime(df.parse(videoDuration));
		} catch (ParseException e) {
			df = new SimpleDateFormat("'PT'hh'H'mm'M'ss'S'");
			try {
				c.setTime(df.parse(videoDuration));
				
			} catch (ParseException e1) {
				df = new SimpleDateFormat("'PT'ss'S'");
				try {
					c.setTime(df.parse(videoDuration));
				} catch (ParseException e2) {
					// Durations that leave out the seconds or the minutes part.
					String[] patterns = {"'PT'hh'H'mm'M'", "'PT'hh'H'ss'S'", "'PT'hh'H'", "'PT'mm'M'"};
					// The loop stops at the first match. For PT1H5M, the three earlier patterns
					// fail and 'PT'hh'H'mm'M' yields 01:05:00.
					for (String pattern : patterns) {
						try {
							c.setTime(new SimpleDateFormat(pattern).parse(videoDuration));
							break;
						} catch (ParseException e3) {
						}
					}
				}
			}

		}
		// Parsing also used the default zone, so the hour, minute and second fields read back as
		// parsed.
		c.setTimeZone(TimeZone.getDefault());
		String durationVal = "";
		// The hour part appears only when nonzero, while minutes and seconds are always two
		// digits. For example, 1 hour 2 minutes 3 seconds gives 01:02:03.
		if(c.get(Calendar.HOUR)>0){ // hour
			if(String.valueOf(c.get(Calendar.HOUR)).length()==1){
				durationVal=durationVal+"0"+c.get(Calendar.HOUR)+":";
			}else{
				durationVal=durationVal+c.get(Calendar.HOUR)+":";
			}
		}
		if(String.valueOf(c.get(Calendar.MINUTE)).length()==1){
			durationVal=durationVal+"0"+c.get(Calendar.MINUTE)+":";
		}else{
			durationVal=durationVal+c.get(Calendar.MINUTE)+":";
		}
		if(String.valueOf(c.get(Calendar.SECOND)).length()==1){
			durationVal=durationVal+"0"+c.get(Calendar.SECOND);
		}else{
			durationVal=durationVal+c.get(Calendar.SECOND);
		}
		return durationVal;
	}


}
