/*
 * Holds the display data a settings row needs beyond SettingItem: a subtitle, an image resource
 * and two flags that choose whether each is shown. The flags are set separately from the values,
 * so a row can have a subtitle that stays hidden.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

/**
 * A settings row with an optional subtitle and an optional image.
 */
public class ActionSettingItem extends SettingItem {

    private String subtitle;
    private boolean showSubtitle;
    private boolean showImage;
    /**
     * A drawable resource id, 0 until set.
     */
    private int imageResId;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isShowSubtitle() {
        return showSubtitle;
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
