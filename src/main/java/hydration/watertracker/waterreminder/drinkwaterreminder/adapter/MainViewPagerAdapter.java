/*
 * Feeds a ViewPager from two parallel lists, fragments and titles, filled in step by addPage. It
 * also builds a single pet view that callers receive from setPetImage. getItemPosition returns
 * POSITION_NONE for every page, so each notifyDataSetChanged makes the pager drop and re-add its
 * current pages instead of keeping them.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.widget.PetImageSelector;

import java.util.ArrayList;
import java.util.List;

public class MainViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<CharSequence> titles = new ArrayList<>();
    private Context context;
    private View petView;

    private ImageView petImage;
    private ImageView petWorkoutImage;

    public MainViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Both lists grow together, so index i gives page i's fragment and title. There is no way to
     * remove a page.
     */
    public void addPage(Fragment fragment, CharSequence title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * The pet view is inflated on the first call and the same instance is returned on every call;
     * later calls only update its images.
     */
    public View setPetImage(PetImageSelector petImageSelector) {
        if (petView == null) {
            petView = LayoutInflater.from(context).inflate(R.layout.pet_layout, null);
            petImage = petView.findViewById(R.id.pet);
            petWorkoutImage = petView.findViewById(R.id.pet_workout);
        }
        // A null selector sets the default pet drawable but leaves the workout image's visibility
        // as the previous call set it.
        if (petImageSelector == null) {
            petImage.setImageResource(R.drawable.pet_waterdrop_behind_3);
        } else {
            petImage.setImageResource(petImageSelector.getPetDrawable());
            petWorkoutImage.setVisibility(petImageSelector.isSelected() ? View.VISIBLE : View.GONE);
        }

        return petView;
    }

    @Override
    public int getItemPosition(Object object) { // this method is called when notifyDataSetChanged
        return POSITION_NONE;
    }
}
