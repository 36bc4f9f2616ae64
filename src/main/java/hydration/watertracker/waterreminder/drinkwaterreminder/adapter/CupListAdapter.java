/*
 * Lists cup presets behind a fixed custom entry at adapter position 0, so adapter position p maps
 * to preset index p - 1 and the row count is the preset count plus one. In normal mode rows are
 * plain and 90dp tall. setSelectionMode switches to an editing mode in which every row is rebound,
 * rows grow to 120dp, the capacity text becomes underlined and clickable for editing, and a delete
 * button appears unless only one preset is left. Edits and deletes go out through
 * CupActionListener with the holder, whose position getPreset maps back to a preset.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Cup;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DrawableUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;

import java.util.List;

public class CupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Cup> presets;
    private boolean selectionMode;
    private CupActionListener listener;
    private boolean compact;
    private final int offset = 0;
    private int cachedIndex = 0;

    public CupListAdapter(Context context, CupActionListener listener, boolean compact) {
        this.context = context;
        this.listener = listener;
        this.compact = compact;
    }

    public List<Cup> getPresets() {
        return this.presets;
    }

    public void setPresets(List<Cup> presets) {
        this.presets = presets;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // A full rebind is needed because every row's height, click state and action icon depend
        // on the mode.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was built with a null context.
        if (context == null) {
            context = parent.getContext();
        }

        View itemView = LayoutInflater.from(context).inflate(R.layout.cup_list_item, parent, false);
        return new CupListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CupListViewHolder cupListViewHolder = (CupListViewHolder) holder;
        bindPreset(cupListViewHolder, position);
    }

    private void bindPreset(CupListViewHolder cupListViewHolder, int position) {
        // Row 0 is the custom entry. Setting the paint flags to anti-alias only also clears any
        // underline left on a recycled holder that last showed a preset in selection mode.
        if (position == 0) {
            AppPreferences prefs = AppPreferences.getInstance(context);

            cupListViewHolder.image.setImageResource(R.drawable.icon_addcup);
            cupListViewHolder.capacity.setText(R.string.custom);
            cupListViewHolder.capacity.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            cupListViewHolder.actionIcon.setVisibility(View.GONE);
        } else {
            Cup preset = presets.get(position - 1);

            // The drawable is found by a name built from the "thumbnail_" prefix plus the preset's
            // image name.
            cupListViewHolder.image.setImageResource(DrawableUtils.getDrawableId(context, "thumbnail_" + preset.getImage()));

            // The unit test ignores case, so "ML" and "ml" both give the ml label; any other unit
            // string gives the oz label.
            String unitName = preset.getUnit().equalsIgnoreCase("ml") ? context.getString(R.string.ml) : context.getString(R.string.oz);
            String description = NumberFormatter.formatStripped(preset.getCapacity()) + " " + unitName;
            cupListViewHolder.capacity.setText(description);

            // A recycled holder may still carry click listeners from selection mode. Turning
            // clickable off keeps those listeners from firing, because a view that is not
            // clickable does not turn touches into clicks.
            if (!selectionMode) {
                cupListViewHolder.actionIcon.setVisibility(View.GONE);
                cupListViewHolder.capacity.setTextColor(ContextCompat.getColor(context, R.color.cup_text_color));
                cupListViewHolder.capacity.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                cupListViewHolder.capacity.setClickable(false);
                cupListViewHolder.actionIcon.setClickable(false);
            } else {
                // With a single preset the delete icon is hidden, so the last preset cannot be
                // removed from this list.
                if (presets.size() == 1) {
                    cupListViewHolder.actionIcon.setVisibility(View.GONE);
                    cupListViewHolder.actionIcon.setClickable(false);
                } else {
                    cupListViewHolder.actionIcon.setImageResource(R.drawable.btn_deletecup);
                    cupListViewHolder.actionIcon.setVisibility(View.VISIBLE);
                    // The listener is checked at click time, not at bind time. The holder is
                    // passed rather than a position, and getPreset turns its position back into a
                    // preset.
                    cupListViewHolder.actionIcon.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onDelete(cupListViewHolder);
                        }
                    });
                    cupListViewHolder.actionIcon.setClickable(true);
                }

                cupListViewHolder.capacity.setClickable(true);
                cupListViewHolder.capacity.setTextColor(ContextCompat.getColor(context, R.color.cup_text_color));
                // setFlags replaces the whole flag set, so the text is underlined and
                // anti-aliasing is dropped.
                cupListViewHolder.capacity.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                cupListViewHolder.capacity.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onEdit(cupListViewHolder);
                    }
                });
            }
        }

        // Runs for every row, the custom row included, so all rows share the mode's height.
        ViewGroup.LayoutParams lp = cupListViewHolder.container.getLayoutParams();
        if (isSelectionMode()) {
            lp.height = DisplayUtils.dpToPx(context, 120);
        } else {
            lp.height = DisplayUtils.dpToPx(context, 90);
        }
        cupListViewHolder.container.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while presets is null, which hides even the custom row. Example: 3 presets
        // give 4 rows.
        return presets != null ? presets.size()+1 : 0;
    }

    public Cup getPreset(int position) {
        // Position 0 is the custom row and has no preset. Example with 3 presets: positions 1 to 3
        // map to indexes 0 to 2, while positions 0 and 4 return null.
        if (position <= 0 || position > presets.size()) {
            return null;
        }

        return presets.get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row, the custom entry included, uses the same view type and holder.
        return 0;
    }

    public static class CupListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView image;
        public TextView capacity;
        public ImageView actionIcon;

        public CupListViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.linear_cup_item);
            image = itemView.findViewById(R.id.cup_image);
            capacity = itemView.findViewById(R.id.cup_capacity);
            actionIcon = itemView.findViewById(R.id.action_view);
        }
    }

    /**
     * Both callbacks get the holder whose capacity text or action icon was tapped.
     */
    public interface CupActionListener {
        void onEdit(RecyclerView.ViewHolder holder);
        void onDelete(RecyclerView.ViewHolder holder);
    }
}
