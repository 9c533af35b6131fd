/*
 * Maps the tree state of YtbListItemNode entries to list rows for the tree view library, each row
 * being an inflated RelativeLayout whose title text comes from the node. Clicks are tracked and
 * then passed to at most one NodeClickListener.
 */
package app.playlist;

import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListItemNode;

import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;

public class YtbPlaylistTreeAdapter extends AbstractTreeViewAdapter<YtbListItemNode> {
    public interface NodeClickListener {
        void onNodeClick(YtbListItemNode node);
    }
    private NodeClickListener nodeClickListener=null;
    public YtbPlaylistTreeAdapter(final Activity parentActivity,
                                  final TreeStateManager<YtbListItemNode> treeStateManager,
                                  final int numberOfLevels) {
        super(parentActivity, treeStateManager, numberOfLevels);
    }

    @Override
    public RelativeLayout updateView(View view, TreeNodeInfo<YtbListItemNode> node) {
        RelativeLayout rlPlaylistItem = (RelativeLayout) view;
        final TextView txtPlaylist = (TextView) rlPlaylistItem.findViewById(ResourceIds.textViewTitle);
        // The id kept in each TreeNodeInfo is the YtbListItemNode itself, which is why it can be
        // cast here.
        YtbListItemNode playlist = (YtbListItemNode) node.getId();
        if (playlist != null) {
            txtPlaylist.setText(playlist.getTitle());
        }
        return rlPlaylistItem;
    }

    @Override
    public long getItemId(int position) {
        YtbListItemNode node=(YtbListItemNode)getTreeId(position);
        if(node!=null)
        {
            // The item id is the sum of the hash codes of id, videoId and title, with a null id or
            // videoId adding 0. Equal text gives equal ids, so two different nodes can share one.
            return  (node.getId()==null?0:node.getId().hashCode())+(node.getVideoId()==null?0:node.getVideoId().hashCode())+node.getTitle().hashCode();
        }
        // Returned when no node is stored at the position.
        return -1;
    }

    @Override
    public View getNewChildView(TreeNodeInfo<YtbListItemNode> node) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
        // Inflated without a parent, then filled by updateView.
        RelativeLayout viewLayout = (RelativeLayout) inflater.inflate(LayoutIds.playlist_category_item, null);
        return updateView(viewLayout, node);
    }

    @Override
    public void handleItemClick(View view, Object node) {
        final YtbListItemNode ytbListItemNode = (YtbListItemNode) node;
        try{
                // Tracking runs before the listener, and any tracking failure is ignored.
                Utility.trackPageView("/category" + "/" + ((YtbListItemNode) node).getTitle(),getActivity().getApplicationContext());
            }
            catch(Exception ex){}
        if(nodeClickListener!=null)
        {
            nodeClickListener.onNodeClick(ytbListItemNode);
        }
    }
    public void setOnNodeClickListener(NodeClickListener listener)
    {
        this.nodeClickListener=listener;
    }
}
