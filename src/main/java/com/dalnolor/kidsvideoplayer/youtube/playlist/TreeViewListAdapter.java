/*
 * Supplies row views for a collapsible tree of playlist category nodes, whose structure lives in
 * the tree state manager given to the constructor. New rows are inflated from the category item
 * layout and then filled by updateView, which writes the node's title into the row. A click first
 * logs a tracking path built from the node's title, then passes the node to the single registered
 * listener.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

/**
 * This class represents Adapter used to provide views dynamically to expandable
 * treeview.
 * 
 */
public class TreeViewListAdapter extends
		AbstractTreeViewAdapter<YtbListItemNode> {
	private static final String TAG = "TreeViewListAdapter";

	public interface IPlaylistSelectListener {
		/**
		 *
		 * called when the given playlist item is clicked
		 */
		public void onPlaylistSelected(YtbListItemNode item );
	}


	/**
	 * Only one listener is held, so a later call to addIPlaylistSelectListener replaces the
	 * earlier one. While it is null, clicks are only tracked.
	 */
	private IPlaylistSelectListener listener = null;



	public void addIPlaylistSelectListener(IPlaylistSelectListener listener) {
		 this.listener = listener;

	}



	public TreeViewListAdapter(final Activity treeViewListDemo,
			final TreeStateManager<YtbListItemNode> treeStateManager,
			final int numberOfLevels) {

		super(treeViewListDemo, treeStateManager, numberOfLevels);

	}



	
	@Override
	public View getNewChildView(final TreeNodeInfo<YtbListItemNode> node) {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final RelativeLayout viewLayout = (RelativeLayout) inflater.inflate(
				R.layout.playlist_category_item, null);
		return updateView(viewLayout, node);

	}

	@Override
	public RelativeLayout updateView(final View view1,
			final TreeNodeInfo<YtbListItemNode> node) {
		final RelativeLayout viewLayout = (RelativeLayout) view1;
		final TextView descriptionView = (TextView) viewLayout
				.findViewById(R.id.textViewTitle);
		YtbListItemNode id = node.getId();
		// A row whose node is null keeps whatever title text the layout or a previous binding left
		// in it.
		if (id != null) {
			descriptionView.setText(node.getId().getTitle());
		}


		return viewLayout;

	}

	@Override
	public void handleItemClick(final View view, final Object id) {

		YtbListItemNode n = (YtbListItemNode)id;

		// Tracking failures are swallowed so that they can never stop the listener below from
		// being notified.
		try {
			Utility.trackThings("/category/"+((YtbListItemNode)id).getTitle(), getActivity().getApplicationContext());
		}
		catch (Exception e) {

		}
		if(listener != null) {
			listener.onPlaylistSelected(n);
		}

	}

	/**
	 * The id is the sum of the three string hash codes, computed in int arithmetic that wraps on
	 * overflow and is only then widened to long. Nodes with equal id, video id and title get equal
	 * ids. A position with no node gives -1.
	 */
	@Override
	public long getItemId(int position) {
		YtbListItemNode id = getTreeId(position);

		if (id != null) {
			return  (id.getId().hashCode()+ id.getVideoId().hashCode()+ id.getTitle().hashCode());
		}
		return -1;
	}
}
