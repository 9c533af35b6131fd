/*
 * Feeds a list view with YouTube VideoEntry rows. setItems replaces the adapter's own list, and
 * getView fills a recycled row with a thumbnail, metadata, duration and a checkbox. Check state
 * lives in a caller-supplied map keyed by row position, which the checkbox listener toggles
 * through updateCheckAtPosition. Tapping a thumbnail turns the entry into a MediaInfo and hands it
 * to MediaLauncher. The context must be an Activity, because the launch casts it to one.
 */
package com.dalnolor.kidsvideoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
import android.widget.Toast;

import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.YouTubeMediaContent;
import com.google.gdata.data.youtube.YouTubeMediaGroup;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;
import com.dalnolor.kidsvideoplayer.youtube.MediaLauncher;
import com.dalnolor.kidsvideoplayer.youtube.YoutubeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YouTubeGalleryAdapter extends ArrayAdapter<VideoEntry> {
	/**
	 * The adapter keeps its own backing list, which is why getCount and getItem are overridden
	 * instead of relying on ArrayAdapter's storage.
	 */
	private List<VideoEntry> items = new ArrayList<VideoEntry>();
	private VideoEntryCheckChangeListener videoEntryCheckChangeListener;
	private static final String MEDIA_TYPE_FLASH = "application/x-shockwave-flash";
	private static final String MEDIA_TYPE_3GPP = "video/3gpp";
	/**
	 * Shared with the caller and keyed by position, not by video, so checks stay on the same row
	 * indices after setItems swaps the content.
	 */
	private HashMap<Integer, Boolean> checked;

	public YouTubeGalleryAdapter(Context context, HashMap<Integer, Boolean> checkedList) {
		super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
		
		this.checked = checkedList;
		videoEntryCheckChangeListener = new VideoEntryCheckChangeListener();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public VideoEntry getItem(int position) {
		return items.get(position);
	}

	public void setItems(List<VideoEntry> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	@SuppressLint("ParserError")
	public View getView(int position, View convertView, ViewGroup parent) {
		// view holder pattern
		final VideoEntry currentEntry = items.get(position);
		ViewWrapper wrapper = null;
		// A new row is inflated only when there is no recycled view, and its ViewWrapper rides in
		// the view tag so later reuse skips view lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.youtube_search_gallery_item,
					null);
			wrapper = new ViewWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (ViewWrapper) convertView.getTag();
		}
		
		PendingImageView pendingImageView = wrapper.getPendingImageView();
		// A reused row still shows its previous thumbnail, so the image and background are cleared
		// before the new one is loaded.
		pendingImageView.setImageResource(0);
		pendingImageView.setBackgroundResource(0);
			YouTubeMediaGroup mediaGroup = currentEntry.getMediaGroup();
			if (mediaGroup != null) {
				if(mediaGroup.getThumbnails().size() > 0){
					//using only one thumbnail.
					pendingImageView.setRemoteUrl(
							mediaGroup.getThumbnails().get(0)
									.getUrl());
					// The player URL serves as the cache name, so the same video maps to the same
					// cached thumbnail across rows.
					String cacheKey = currentEntry.getMediaGroup().getPlayer()
							.getUrl();
					Log.d(getClass().getSimpleName(), cacheKey);					
					pendingImageView.setCacheName(cacheKey);
					pendingImageView.startCaching();
				}
			}		
		pendingImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YouTubeMediaGroup contentGroup = currentEntry.getMediaGroup();
				if(contentGroup != null){
					List<YouTubeMediaContent> mediaContents = contentGroup.getYouTubeContents();
					//look for a flash format first, otherwise keep the last 3gpp one
					String url = null;
					for (YouTubeMediaContent content : mediaContents) {
						if(content.getType().contains(MEDIA_TYPE_FLASH)){
							url = content.getUrl();
							break;
						}else if(content.getType().contains(MEDIA_TYPE_3GPP)){
							url = content.getUrl() + ",";
						}
					}
				}
				
				startYouTube(currentEntry);
			}
		});
		TextView meta = wrapper.getMeta();
		// Null when the entry has no media group. Both the metadata and duration branches below
		// fall back to blank or "-" in that case.
		List<YouTubeMediaContent> mediaContents = mediaGroup != null ? mediaGroup.getYouTubeContents() : null;
		
		if(mediaContents != null && mediaContents.size() > 0) {
			// Each field is HTML-escaped before being wrapped in bold and line-break markup, so
			// characters like '<' in a title display literally.
			String s = "<b>"+TextUtils.htmlEncode(String.valueOf(currentEntry.getTitle().getPlainText())) + "</b><br>" + TextUtils.htmlEncode(String.valueOf(currentEntry.getMediaGroup().getUploader())) + "<br>" + TextUtils.htmlEncode(String.valueOf(currentEntry.getMediaGroup().getYouTubeCategory().getLabel()));
			meta.setText(Html.fromHtml(s));
		} else {
			meta.setText("");
		}
		
		TextView seconds = wrapper.getSeconds();
		if(mediaContents != null && mediaContents.size() > 0)
		{
			YouTubeMediaContent conent = mediaContents.get(0);
			// Only the first content item's duration is shown.
			seconds.setText(Utility.getHMS(conent.getDuration()));
		}
		else
		{
			seconds.setText("-");
		}
		
		CheckBox check = wrapper.getCheck();
		// The position tag is what the shared listener reads to know which row was toggled.
		check.setTag(position);
		// clear before set to prevent odd behavior, move on to setting
		check.setOnCheckedChangeListener(null);
		// Only the presence of the key matters; the stored Boolean value is never read.
		check.setChecked(checked.containsKey(position));
		check.setOnCheckedChangeListener(videoEntryCheckChangeListener);
		return convertView;
	}

	@SuppressLint("ParserError")
	private void startYouTube(String url) {

        // Searches the activities that can view the URL. Any whose package name contains "youtube"
        // is targeted explicitly, and the last such match wins. Otherwise, if anything can handle
        // the URL, a plain intent lets the system pick. With no handler at all, a toast is shown.
        Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> matches = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean found = false;
        for (ResolveInfo info : matches){
            if (info.activityInfo.packageName != null && info.activityInfo.packageName.contains("youtube")){
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                found = true;
            }
        }
        if(found)getContext().startActivity(intent);
        else if(!matches.isEmpty()) {
        	Intent internBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	getContext().startActivity(internBrowserIntent);
        }
        else Toast.makeText(getContext(), R.string.home_e_youtube_not_found, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds the launch data from the entry's title, a URL from YoutubeUtils and the current time,
	 * then plays it through MediaLauncher.
	 */
	private void startYouTube(VideoEntry currentEntry) {
        MediaInfo info = new MediaInfo(0,currentEntry.getTitle().getPlainText(),
        		YoutubeUtils.getYouTubeUrl_v2(currentEntry),-1.0f,System.currentTimeMillis(),-1);        		
		 // This cast requires the adapter to be constructed with an Activity context; any other
		 // context throws ClassCastException.
		 MediaLauncher.play((Activity)getContext(),info);

	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Toggles the position and returns the new state. For position 3 when absent, it stores true
	 * and returns true; a second call removes it and returns false.
	 */
	public boolean updateCheckAtPosition(int position) {
		if(checked.containsKey(position)) {
			checked.remove(position);
			return false;
		}
		else {
			checked.put(position,true);
			return true;
		}
	}

	/**
	 * One instance serves every row; it finds its row only through the tag set in getView.
	 */
	private class VideoEntryCheckChangeListener implements
			CompoundButton.OnCheckedChangeListener {

		public VideoEntryCheckChangeListener() {

		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int position = (Integer) buttonView.getTag();
			YouTubeGalleryAdapter.this.updateCheckAtPosition(position);
		}
	}

	/**
	 * Looks up each child view lazily on first request and caches it, so findViewById runs once
	 * per inflated row.
	 */
	class ViewWrapper {
		View base;
		PendingImageView pendingImageView;
		TextView meta, seconds;
		CheckBox check;

		public ViewWrapper(View convertView) {
			this.base = convertView;
		}

		public PendingImageView getPendingImageView() {
			if (pendingImageView == null) {
				pendingImageView = (PendingImageView) base
						.findViewById(R.id.youtube_search_gallery_item_img);
			}
			return pendingImageView;
		}

		public TextView getMeta() {
			if (meta == null) {
				meta = (TextView) base.findViewById(android.R.id.text1);
			}
			return meta;
		}
		
		public TextView getSeconds() {
			if (seconds == null) {
				seconds = (TextView) base.findViewById(R.id.seconds);
			}
			return seconds;
		}

		public CheckBox getCheck() {
			if (check == null) {
				check = (CheckBox) base
						.findViewById(R.id.youtube_search_gallery_item_check);
			}
			return check;
		}
	}
}
