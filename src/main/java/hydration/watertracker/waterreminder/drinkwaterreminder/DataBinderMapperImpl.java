/*
 * Maps data-binding layout ids, tags and BR ids to bindings for this module, but every lookup here
 * answers null or 0. Any binding work falls to the dependency mapper that collectDependencies
 * hands back.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final SparseIntArray idMap = new SparseIntArray(0);

    // No layout of the app is bound, so idMap is empty: no layout id or tag has a binding here.
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The list is sized for its one entry, the base-adapters mapper from the data-binding
        // library, which the framework also consults alongside this mapper.
        ArrayList<DataBinderMapper> list = new ArrayList<DataBinderMapper>(1);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }

}
