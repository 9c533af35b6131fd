/*
 * Lists folder entries in a RecyclerView, each row showing a title, a switch that mirrors the
 * item's isSelected flag, and a separator hidden on the last row. The adapter keeps its own list,
 * which updateItems replaces wholesale before every row is redrawn. Each bind attaches listeners
 * that capture the bound item, so row taps and switch clicks forward that item with the holder's
 * current position to FolderListener. The adapter never writes isSelected itself, so the switch
 * stays in step only when the listener updates the item and refreshes.
 */
package app.picker;

import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.MediaInfo;

import java.util.ArrayList;

/**
 * Shows folders as rows with a select switch. Row taps and switch changes go to FolderListener
 * along with holder.getAdapterPosition().
 */
class FolderListAdapter extends RecyclerView.Adapter {
    /**
     * Private list of MediaInfo elements, separate from the caller's list, so the caller's later
     * additions or removals show only after updateItems.
     */
    ArrayList items ;
    FolderListener listener;
    public FolderListAdapter(ArrayList items, FolderListener listener) {
        this.items =  new ArrayList();
        this.items.addAll(items);
        this.listener = listener;
    }



    /**
     * Forwards the item captured at bind time with the position read at tap time, and these can
     * differ if the list changed after binding.
     */
    private void onFolderRowClick(final MediaInfo item, final RecyclerView.ViewHolder holder, View v) {
        listener.onFolderTapped(item, holder.getAdapterPosition());


    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is read at holder.getAdapterPosition() rather than at the position argument. The same index is
        // passed to the listener.
        final MediaInfo item = (MediaInfo) items.get(holder.getAdapterPosition());
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        folderViewHolder.selectSwitch.setChecked(item.isSelected);
        folderViewHolder.title.setText(item.title);
        // With five items, only the row at position 4 hides its separator. Both branches set
        // visibility because a recycled holder keeps whatever its previous row had.
        if(holder.getAdapterPosition() == items.size()-1){
            folderViewHolder.separator.setVisibility(View.GONE);
        } else {
            folderViewHolder.separator.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind, so a recycled holder reports for its current
        // item and not for the one it showed before.
        folderViewHolder.selectSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SwitchCompat switchCompat = (SwitchCompat) view;
                // Only folders react to a changed switch state
                if (item.isSelected != switchCompat.isChecked()) {
                    if (item.isFolder) {
                        // The state passed is the switch's checked value after the click. A
                        // non-folder item sends nothing, although the switch has still flipped on
                        // screen.
                        listener.onFolderToggled(item, switchCompat.isChecked(), holder.getAdapterPosition());
                    }
                }

            }
        });



        folderViewHolder.container.setOnClickListener(v -> onFolderRowClick(item, holder, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(LayoutIds.item_folder, parent, false);
        FolderViewHolder holder = new FolderViewHolder(view);
        return holder;
    }

    /**
     * Clears and refills the existing list instead of swapping the reference, so the adapter keeps
     * a private copy. notifyDataSetChanged then rebinds every visible row.
     */
    public void updateItems(ArrayList mediaList) {
        this.items.clear();
        this.items.addAll(mediaList);
        notifyDataSetChanged();
    }

    /**
     * Looks up the four child views once per inflated row so binding does not search the view tree
     * again.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        View separator;
        TextView title;
        SwitchCompat selectSwitch;
        RelativeLayout container;

        public FolderViewHolder(View itemView) {
            super(itemView);
            title =  itemView.findViewById(ResourceIds.tvFolderTitle);
            selectSwitch =  itemView.findViewById(ResourceIds.switchAddAllVideos);
            separator = itemView.findViewById(ResourceIds.view);
            container = itemView.findViewById(ResourceIds.relativeFolder);

        }
    }

    /**
     * Both callbacks receive holder.getAdapterPosition() as read when the event happens.
     */
    interface FolderListener {
        void onFolderTapped(MediaInfo folder, int position);

        void onFolderToggled(MediaInfo folder, boolean isSelected, int position);
    }

}
