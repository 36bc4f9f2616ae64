/*
 * Collects entries as id and title pairs and builds a fresh support PopupMenu on every call to
 * show. Entries added after one showing therefore appear the next time. A click is turned into a
 * PopupMenuItem that carries the menu item's id.
 */
package hydration.watertracker.waterreminder.widget;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pop-up list of actions shown at a view; a click on an entry reports its id.
 */
public class PopupMenu2 {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(PopupMenuItem item);
    }

    private final Context context;
    /**
     * Each array is {id, titleResId}, kept in the order the entries were added.
     */
    private final List<int[]> items = new ArrayList<>();
    private OnMenuItemClickListener listener;

    public PopupMenu2(Context context) {
        this.context = context;
    }

    public void addItem(int id, int titleResId) {
        items.add(new int[]{id, titleResId});
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        for (int i = 0; i < items.size(); i++) {
            // Group 0 with order i keeps the menu in insertion order; a repeated id gives two
            // entries that report the same id.
            popupMenu.getMenu().add(0, items.get(i)[0], i, items.get(i)[1]);
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if (listener != null) {
                listener.onMenuItemClick(new PopupMenuItem(menuItem.getItemId()));
            }
            // The click is marked handled even when no listener is set.
            return true;
        });
        popupMenu.show();
    }
}
