/*
 * Adapts a list of SettingItem objects into a RecyclerView with seven row layouts. getItemViewType
 * maps each item's runtime class, and for OptionsState its isHasOptions flag, to a view-type code.
 * onCreateViewHolder inflates the matching layout and wraps it in a holder. onBindViewHolder hands
 * the item to that holder's bind. The holders form a chain: BaseViewHolder sets the title,
 * SubtitleViewHolder adds subtitle and image, and the switch, checkbox and partner holders call
 * super.bind before adding their own control. Each holder casts the item to the type that
 * getItemViewType matched for it.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ActionSettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkSettings;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ExtraRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.HealthAppUsage;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.OptionsState;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleGroup;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.widget.AutoResizeTextView;

import java.util.List;

/**
 * An adapter of the list containing the setting items.
 */
public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder. A code returned by the
     * first must have a case in the second, or the row falls through to the default subtitle-v2
     * layout.
     */
    private static final int VIEW_TYPE_SECTION_HEAD = 1;
    private static final int VIEW_TYPE_SUBTITLE_V2 = 2;
    private static final int VIEW_TYPE_SWITCH = 3;
    private static final int VIEW_TYPE_CHECKBOX = 4;
    private static final int VIEW_TYPE_SUBTITLE_ACTION = 5;
    private static final int VIEW_TYPE_SUBTITLE_OPTIONS = 6;
    private static final int VIEW_TYPE_PARTNER = 7;

    /**
     * May be null, which getItemCount reports as an empty list.
     */
    private List<SettingItem> items;

    public SettingsAdapter(List<SettingItem> items) {
        this.items = items;
    }

    /**
     * Only swaps the list reference; no change notification is issued here, so rows already on
     * screen keep their old data until a refresh is triggered.
     */
    public void setItems(List<SettingItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_SECTION_HEAD:
                return createSectionHeadViewHolder(parent);
            case VIEW_TYPE_SUBTITLE_V2:
                return createSubtitleV2ViewHolder(parent);
            case VIEW_TYPE_SWITCH:
                return createSwitchViewHolder(parent);
            case VIEW_TYPE_CHECKBOX:
                return createCheckBoxViewHolder(parent);
            case VIEW_TYPE_SUBTITLE_ACTION:
                return createSubtitleViewHolder(parent, false);
            case VIEW_TYPE_SUBTITLE_OPTIONS:
                return createSubtitleViewHolder(parent, true);
            case VIEW_TYPE_PARTNER:
                return createPartnerViewHolder(parent);
            // Also reached by the 0 that super.getItemViewType returns for an item matching none
            // of the instanceof checks.
            default:
                return createSubtitleV2ViewHolder(parent);
        }
    }

    private RecyclerView.ViewHolder createPartnerViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.list_item_partner, parent, false);
        return new GoogleFitViewHolder(itemView);
    }

    /**
     * Both the action and options rows use the same layout; only options rows get a bold subtitle.
     * The subtitle starts at 16 dp and is bounded between 14 and 16 dp, converted to pixels for
     * the current display.
     */
    private SubtitleViewHolder createSubtitleViewHolder(ViewGroup parent, boolean bold) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.list_item_subtitle_r, parent, false);

        AutoResizeTextView subtitleView = (AutoResizeTextView) itemView.findViewById(R.id.list_item_subtitle);
        subtitleView.setTextSize(DisplayUtils.dpToPx(context, 16.0F));
        subtitleView.setMaxTextSize(DisplayUtils.dpToPx(context, 16.0F));
        subtitleView.setMinTextSize(DisplayUtils.dpToPx(context, 14.0F));
        if (bold) {
            subtitleView.setTypeface(Typeface.create(
                    "sans-serif", Typeface.BOLD));
        }

        return new SubtitleViewHolder(itemView);
    }

    private SubtitleViewHolder createSubtitleV2ViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_subtitle_v2, parent, false);
        return new SubtitleViewHolder(itemView);
    }

    private SwitchViewHolder createSwitchViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_switch_v2, parent, false);
        return new SwitchViewHolder(itemView);
    }

    private CheckBoxViewHolder createCheckBoxViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_checkbox, parent, false);
        return new CheckBoxViewHolder(itemView);
    }

    private SectionHeadViewHolder createSectionHeadViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_section_head, parent, false);
        return new SectionHeadViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder built by onCreateViewHolder extends BaseViewHolder, so this cast holds for
        // all view types.
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so an item matching an earlier check gets that type even if it
        // is also an ActionSettingItem. Moving the ActionSettingItem check up would send such
        // items to the plain subtitle layout.
        SettingItem item = items.get(position);
        if (item instanceof ScheduleGroup) {
            return VIEW_TYPE_SECTION_HEAD;
        } else if (item instanceof DrinkSettings) {
            return VIEW_TYPE_CHECKBOX;
        } else if (item instanceof ExtraRecord) {
            return VIEW_TYPE_SWITCH;
        } else if (item instanceof OptionsState) {
            // An OptionsState item gets a bold subtitle row when it has options and a regular one
            // when it does not; the subtitle colour in SubtitleViewHolder.bind follows the same
            // flag.
            if (((OptionsState) item).isHasOptions()) {
                return VIEW_TYPE_SUBTITLE_OPTIONS;
            } else {
                return VIEW_TYPE_SUBTITLE_ACTION;
            }
        } else if (item instanceof HealthAppUsage) {
            return VIEW_TYPE_PARTNER;
        } else if (item instanceof ActionSettingItem) {
            return VIEW_TYPE_SUBTITLE_V2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;

        public BaseViewHolder(View itemView) {
            super(itemView);
            // Subclasses whose layouts use a different title id reassign this field in their own
            // constructor.
            title = (TextView) itemView.findViewById(R.id.list_item_title);
        }

        /**
         * Greys out the title of a disabled item; subclasses may later override this colour.
         */
        public void bind(SettingItem item) {
            title.setText(item.getTitle());
            if (item.isEnable()) {
                title.setTextColor(itemView.getResources().getColor(R.color.title_text));
            } else {
                // Disabled State.
                title.setTextColor(itemView.getResources().getColor(R.color.disabled_text));
            }
        }
    }

    public static class SubtitleViewHolder extends BaseViewHolder {
        protected TextView subtitle;
        protected ImageView image;
        protected ImageView newFeatureIcon;

        public SubtitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.list_item_title);
            subtitle = (TextView) itemView.findViewById(R.id.list_item_subtitle);
            image = (ImageView) itemView.findViewById(R.id.list_item_image);
            newFeatureIcon = (ImageView) itemView.findViewById(R.id.new_feature);
        }

        @Override
        public void bind(SettingItem item) {
            super.bind(item);
            // Every holder in this branch of the chain requires an ActionSettingItem, so
            // getItemViewType must send other item types elsewhere.
            ActionSettingItem item2 = (ActionSettingItem) item;
            subtitle.setText(item2.getSubtitle());

            // Visibility is set on the image's parent container, so a hidden image also collapses
            // its surrounding layout.
            if (item2.isShowImage()) {
                image.setImageResource(item2.getImageResId());
                ((ViewGroup) image.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup) image.getParent()).setVisibility(View.GONE);
            }

            if (item2.isShowSubtitle()) {
                subtitle.setText(item2.getSubtitle());
                subtitle.setVisibility(View.VISIBLE);
            } else {
                subtitle.setVisibility(View.GONE);
            }

            final Context context  = title.getContext();
            // Colours are reapplied on every bind because recycled rows keep the colours of
            // whichever item was shown before.
            if (item.isEnable()) {
                title.setTextColor(context.getResources().getColor(R.color.title_text));
                subtitle.setTextColor(context.getResources().getColor(R.color.subtitle_text));

                // For enabled OptionsState items the subtitle colour overrides the default: green
                // when options exist and gray_cc otherwise. For example, an item with isHasOptions
                // true shows a green subtitle.
                if (item2 instanceof OptionsState) {
                    if (((OptionsState) item2).isHasOptions()) {
                        subtitle.setTextColor(context.getResources().getColor(R.color.nav_green));
                    } else {
                        subtitle.setTextColor(context.getResources().getColor(R.color.gray_cc));
                    }
                }
            } else {
                title.setTextColor(context.getResources().getColor(R.color.disabled_text));
                subtitle.setTextColor(context.getResources().getColor(R.color.disabled_text));
            }
        }
    }

    public static class SwitchViewHolder extends SubtitleViewHolder {
        protected SwitchCompat switchView;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            switchView = (SwitchCompat) itemView.findViewById(R.id.list_item_switch);
            subtitle = (TextView) itemView.findViewById(R.id.list_item_subtitle);
        }

        @Override
        public void bind(SettingItem item) {
            super.bind(item);

            ExtraRecord extraRecord = (ExtraRecord) item;
            // The switch state is set on every bind so a recycled row never shows the previous
            // item's state; a disabled item also makes the switch non-interactive.
            switchView.setChecked(extraRecord.isChecked());
            switchView.setEnabled(item.isEnable());
        }
    }

    public static class CheckBoxViewHolder extends SubtitleViewHolder {
        protected CheckBox checkBox;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.list_item_checkbox);
            subtitle = (TextView) itemView.findViewById(R.id.list_item_subtitle);
        }

        @Override
        public void bind(SettingItem item) {
            super.bind(item);

            DrinkSettings drinkSettings = (DrinkSettings) item;
            // Same as the switch row: checked state and enabled state both come from the
            // DrinkSettings item on each bind.
            checkBox.setChecked(drinkSettings.isChecked());
            checkBox.setEnabled(item.isEnable());
        }
    }

    public static class SectionHeadViewHolder extends BaseViewHolder {
        public SectionHeadViewHolder(View itemView) {
            super(itemView);
            // The section layout uses its own title id, so the field set by the base constructor
            // is replaced here.
            title = (TextView) itemView.findViewById(R.id.list_section_title);
        }

        @Override
        public void bind(SettingItem item) {
            super.bind(item);

            // Runs after super.bind, so section titles always use the group header colour
            // regardless of the item's enabled state.
            title.setTextColor(itemView.getResources().getColor(R.color.group_header_text));
        }
    }

    public static class GoogleFitViewHolder extends SubtitleViewHolder {
        protected ImageView googleFitIcon;

        public GoogleFitViewHolder(View itemView) {
            super(itemView);

            googleFitIcon = (ImageView) itemView.findViewById(R.id.google_fit_icon);
        }

        @Override
        public void bind(SettingItem item) {
            super.bind(item);

            HealthAppUsage healthAppUsage = (HealthAppUsage) item;
            // The icon is fully opaque when isGoogleFitUsed is true and at half opacity otherwise.
            googleFitIcon.setAlpha(healthAppUsage.isGoogleFitUsed() ? 1.0f : 0.5f);
        }
    }
}
