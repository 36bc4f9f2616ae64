/*
 * Shows a horizontal set of cup icons and marks one selected position with a gray rounded
 * background, while every other row gets a transparent one. The caller supplies the list through
 * setItems and moves the mark through setSelectedPosition, which rebinds only the old and the new
 * row. Each bound row also shows a small flag when its item is not active and the ad-removal
 * preference is off.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.CupItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.util.List;

public class CupIconAdapter extends RecyclerView.Adapter<CupIconAdapter.CupIconViewHolder> {
    private List<CupItem> items;
    private Context context;
    /**
     * Starts at 0, so the first row is marked until the caller picks another; the value is never
     * checked against the list size.
     */
    private int selectedPosition;

    public CupIconAdapter(Context context) {this.context = context;}

    public void setItems(List<CupItem> items) {this.items = items;}

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Nothing happens when the position is unchanged. Example: moving from 2 to 5 saves 2, stores
     * 5, then notifies rows 2 and 5, so row 2 loses its background and row 5 gains it.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            int index = this.selectedPosition;
            this.selectedPosition = selectedPosition;

            notifyItemChanged(index);
            notifyItemChanged(this.selectedPosition);
        }
    }

    @Override
    public CupIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the item layout's own root layout attributes are not
        // resolved against the parent.
        View itemView = LayoutInflater.from(context).inflate(R.layout.cup_icon_list_item, null, false);
        return new CupIconViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CupIconViewHolder holder, int position) {
        CupItem item = items.get(position);

        holder.icon.setImageResource(item.getResId());
        if (position == selectedPosition) {
            holder.icon.setBackgroundResource(R.drawable.gray_round_rectangle);
        } else {
            holder.icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // The flag shows only when both hold: the item is inactive and ads have not been removed.
        boolean showNewFlag = !item.isActive() && !AppPreferences.getInstance(context).isRemoveAds();
        holder.newFlag.setVisibility(showNewFlag ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // Reports 0 until setItems is called, so onBindViewHolder never reads a null list.
        return items != null ? items.size() : 0;
    }

    /**
     * Reads the list directly with no range check.
     */
    public CupItem getItem(int position) {
        return items.get(position);
    }

    public static class CupIconViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView newFlag;

        public CupIconViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.image);
            newFlag = itemView.findViewById(R.id.new_flag);
        }
    }
}
