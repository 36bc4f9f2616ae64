/*
 * A dialog that lets the user pick a cup icon and type a capacity, then hands the result to a
 * listener as a Cup. onCreate builds the per-unit default capacities, and onActivityCreated wires
 * the icon list, the capacity field and the outside-tap and back-key dismissal. Choosing an icon
 * refills the field from that map, and every edit is checked by commitCapacity, which stores the
 * accepted value. A Done action forces that check, dismisses the dialog and saves. A locked icon
 * opens an ad-based unlock prompt and remembers the cup name in cupToActivate so it can be
 * selected once its preference flag is true.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.ErrorDialog;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.FunnyAdActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.adapter.CupIconAdapter;
import hydration.watertracker.waterreminder.drinkwaterreminder.display.DisplaySettings;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Cup;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.CupItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DrawableUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;
import hydration.watertracker.waterreminder.widget.EditText;
import hydration.watertracker.waterreminder.widget.ItemClickSupport;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomCupFragment extends DialogFragment {
    /**
     * Set when inflation throws; onActivityCreated, onStart and onResume then return early because
     * no view exists to wire or focus.
     */
    private boolean loadFailed = false;
    private CupSelectionListener listener;
    private RecyclerView iconList;
    /**
     * Last value accepted by commitCapacity, kept in the user's unit rather than ml; saveCustomCup
     * reads it.
     */
    private double capacity;
    private EditText capacityEdit;
    /**
     * Default capacity per thumbnail drawable id, in fl oz or ml depending on the unit read in
     * onCreate; it must exist before initViews fills the field.
     */
    private HashMap<Integer, Float> cupCapacities;
    private TextView errorMessage;
    /**
     * Cup name (resource entry name without the "thumbnail_" prefix) whose unlock was requested;
     * selectPendingCup clears it once the cup is selected.
     */
    private String cupToActivate;

    /**
     * Host callbacks: onCupSaved after a valid Done, onDismiss on an outside tap or the back key,
     * onCancel the first time the unlock prompt is reached.
     */
    public interface CupSelectionListener {
        void onCupSaved(Cup cup);

        void onCancel();

        void onDismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On failure an error dialog is shown and null is returned, so getView() stays null and
        // loadFailed stops later steps from touching views.
        try {
            return inflater.inflate(R.layout.custom_cup_fragment, container, false);
        }catch (Exception e) {
            e.printStackTrace();
            loadFailed = true;
            new ErrorDialog(getActivity()).show();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //配置对话框样式
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_theme_transparent);
        Dialog dialog = getDialog();
        // The layout call only runs when a dialog object already exists at this point.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The map is built once, so the unit it reflects is the one stored when the fragment is
        // created.
        this.cupCapacities = buildCapacityMap();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(loadFailed) {
            return;
        }
        Log.e("CustomCupFragment","CupToActivate:"+cupToActivate);
        // Needs getView(), which is only available after onCreateView has returned a view.
        initViews();

    }

    @Override
    public void onStart() {
        super.onStart();
        if(loadFailed) {
            return;
        }
        AnalyticsTracker.trackPageView(getContext(),"CustomCup");
    }

    @Override
    public void onResume() {
        super.onResume();
        if(loadFailed) {
            return;
        }
        // Runs on every resume, so the field regains focus each time the fragment comes back to
        // the foreground.
        this.capacityEdit.requestFocus();
    }

    public void setListener(CupSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: setupCapacityInput reads iconList's adapter, so the list must be set up
     * first, and selectPendingCup comes last because it uses both the adapter and the field.
     */
    private void initViews() {
        //设置图标列表
        setupIconList();
        //输入框
        setupCapacityInput();
        //点击框外，退出
        FrameLayout frameLayout = getView().findViewById(R.id.custom_cup_frame);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the outside tap does nothing; errors from dismiss are
                // swallowed so onDismiss is still delivered.
                if (listener != null) {
                    hideKeyboard();
                    try {
                        dismiss();
                    } catch (Exception e) {
                    }
                    listener.onDismiss();
                }
            }
        });
        //选中刚解锁的杯子
        selectPendingCup();
    }

    /**
     * Does nothing when no name is pending; if the preference flag under that name is still false,
     * cupToActivate is left unchanged.
     */
    private void selectPendingCup() {
        if(TextUtils.isEmpty(cupToActivate)) {
            return;
        }
        //已解锁则直接选中
        if(AppPreferences.getInstance(getActivity()).getBoolean(cupToActivate,false)) {
            scrollToCup((CupIconAdapter) iconList.getAdapter(),cupToActivate);
            cupToActivate = null; //消耗掉
        }
    }

    /**
     * Looks up the thumbnail id off the main thread and scans the adapter linearly; when no item
     * matches, index 0 is used. AutoDispose ties the subscription to this fragment's lifecycle,
     * and the error callback only prints the stack trace.
     */
    private void scrollToCup(CupIconAdapter adapter,String cupToSelect) {
        Single.fromCallable(() -> {
            int zoneResId = DrawableUtils.getThumbnailId(getContext(),cupToSelect);
            int toSelect = 0;
            for(int i=0;i<adapter.getItemCount();++i) {
                if(adapter.getItem(i).getResId()==zoneResId){
                    toSelect = i;
                    break;
                }
            }
            return toSelect;
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.<Integer>autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(
                (Integer n) -> {
                    // Selection, scroll and field refill run on the main thread so the adapter and
                    // views are touched only there.
                    adapter.setSelectedPosition(n.intValue());
                    iconList.scrollToPosition(n.intValue());
                    updateCapacityField();
                }
                ,(Throwable throwable)->{throwable.printStackTrace();});
    }

    /**
     * Fills a horizontal list with the seventeen cups from loadCupItems and reacts to taps.
     */
    private void setupIconList() {
        this.iconList = getView().findViewById(R.id.cup_icons);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.iconList.setLayoutManager(layoutManager);
        List<CupItem> cups = new ArrayList<>();
        loadCupItems(cups);
        CupIconAdapter adapter = new CupIconAdapter(getContext());
        adapter.setItems(cups);
        iconList.setAdapter(adapter);
        ItemClickSupport.get(iconList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // Ignores taps after the fragment is detached or when the position is no longer
                // valid.
                if (!isAdded()) return;
                if (position == RecyclerView.NO_POSITION) return;
                CupIconAdapter adapter = (CupIconAdapter) recyclerView.getAdapter();
                CupItem item = adapter.getItem(position);
                AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
                // Strips the prefix from the entry name, so an icon with entry name
                // "thumbnail_cup12" yields "cup12", the same key loadCupItems reads for the unlock
                // flag.
                String name = getContext().getResources().getResourceEntryName(adapter.getItem(position).getResId()).replace("thumbnail_", "");
                // A locked cup shown to a user without ad removal opens the unlock prompt and
                // leaves the selection unchanged; otherwise the cup is selected, and an ad-free
                // user picking a locked cup gets its flag stored so it loads as active next time.
                if (!item.isActive() && !appPreferences.isRemoveAds()) {
                    DisplaySettings.title = name;
                    cupToActivate = name;
                    showUnlockDialog();
                } else {
                    adapter.setSelectedPosition(position);
                    updateCapacityField();
                    if (!item.isActive()) {
                        appPreferences.setBoolean(name, true);
                    }
                }
            }
        });
    }

    /**
     * Loads the selected cup's default capacity into the field; setText also fires the
     * TextWatcher, so commitCapacity runs and capacity follows the new default.
     */
    private void updateCapacityField() {
        CupIconAdapter adapter = (CupIconAdapter) iconList.getAdapter();
        CupItem item = adapter.getItem(adapter.getSelectedPosition());
        // Assumes every adapter item's id is a map key, which holds because both lists use the
        // same seventeen drawables.
        String capacity = NumberFormatter.formatStripped(cupCapacities.get(item.getResId()).floatValue());
        this.capacityEdit.setText(capacity);
        this.capacityEdit.setSelection(0, capacity.length());
        //延时一会后，再次全选字符，解决选不中问题
        capacityEdit.postDelayed(() -> {
            // The delayed task can fire after the fragment is detached, so it returns in that
            // case.
            if(!isAdded()) {
                return;
            }
            this.capacityEdit.selectAll();
        }, 100);
    }

    //可选的杯子.按照不同的单位来
    private HashMap<Integer, Float> buildCapacityMap() {
        // Values are fl oz when isOzUnit is true and ml otherwise; for example cup1 defaults to 9
        // in one unit and 300 in the other.
        AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
        HashMap<Integer, Float> results = new HashMap<>();
        if (appPreferences.isOzUnit()) {
            results.put(R.drawable.thumbnail_cup1, 9f);
            results.put(R.drawable.thumbnail_cup2, 12f);
            results.put(R.drawable.thumbnail_cup3, 20f);
            results.put(R.drawable.thumbnail_cup4, 22f);
            results.put(R.drawable.thumbnail_cup5, 24f);
            results.put(R.drawable.thumbnail_cup6, 16.9f);
            results.put(R.drawable.thumbnail_cup7, 7f);
            results.put(R.drawable.thumbnail_cup8, 8f);
            results.put(R.drawable.thumbnail_cup9, 8.5f);
            results.put(R.drawable.thumbnail_cup10, 7.5f);
            results.put(R.drawable.thumbnail_cup11, 16.9f);
            results.put(R.drawable.thumbnail_cup12, 8.2f);
            results.put(R.drawable.thumbnail_cup13, 6.8f);
            results.put(R.drawable.thumbnail_cup14, 12f);
            results.put(R.drawable.thumbnail_cup15, 16.9f);
            results.put(R.drawable.thumbnail_cup16, 8.2f);
            results.put(R.drawable.thumbnail_cup17, 32.5f);
        } else {
            results.put(R.drawable.thumbnail_cup1, 300f);
            results.put(R.drawable.thumbnail_cup2, 400f);
            results.put(R.drawable.thumbnail_cup3, 600f);
            results.put(R.drawable.thumbnail_cup4, 700f);
            results.put(R.drawable.thumbnail_cup5, 800f);
            results.put(R.drawable.thumbnail_cup6, 500f);
            results.put(R.drawable.thumbnail_cup7, 100f);
            results.put(R.drawable.thumbnail_cup8, 150f);
            results.put(R.drawable.thumbnail_cup9, 250f);
            results.put(R.drawable.thumbnail_cup10, 220f);
            results.put(R.drawable.thumbnail_cup11, 500f);
            results.put(R.drawable.thumbnail_cup12, 240f);
            results.put(R.drawable.thumbnail_cup13, 200f);
            results.put(R.drawable.thumbnail_cup14, 350f);
            results.put(R.drawable.thumbnail_cup15, 500f);
            results.put(R.drawable.thumbnail_cup16, 240f);
            results.put(R.drawable.thumbnail_cup17, 950f);
        }
        return results;
    }

    //杯子列表及解锁状态
    private void loadCupItems(List<CupItem> ret) {
        // Cups 1 to 8 are always active; cups 9 to 17 are active only when the preference flag
        // under their name, such as "cup9", is true.
        AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
        ret.add(new CupItem(R.drawable.thumbnail_cup1, true));
        ret.add(new CupItem(R.drawable.thumbnail_cup2, true));
        ret.add(new CupItem(R.drawable.thumbnail_cup3, true));
        ret.add(new CupItem(R.drawable.thumbnail_cup4, true));
        ret.add(new CupItem(R.drawable.thumbnail_cup5, true));
        ret.add(new CupItem(R.drawable.thumbnail_cup6, true));
        ret.add(new CupItem(R.drawable.thumbnail_cup7, true));
        ret.add(new CupItem(R.drawable.thumbnail_cup8, true));
        ret.add(new CupItem(R.drawable.thumbnail_cup9, appPreferences.getBoolean(cupNameForResId(R.drawable.thumbnail_cup9), false)));
        ret.add(new CupItem(R.drawable.thumbnail_cup10, appPreferences.getBoolean(cupNameForResId(R.drawable.thumbnail_cup10), false)));
        ret.add(new CupItem(R.drawable.thumbnail_cup11, appPreferences.getBoolean(cupNameForResId(R.drawable.thumbnail_cup11), false)));
        ret.add(new CupItem(R.drawable.thumbnail_cup12, appPreferences.getBoolean(cupNameForResId(R.drawable.thumbnail_cup12), false)));
        ret.add(new CupItem(R.drawable.thumbnail_cup13, appPreferences.getBoolean(cupNameForResId(R.drawable.thumbnail_cup13), false)));
        ret.add(new CupItem(R.drawable.thumbnail_cup14, appPreferences.getBoolean(cupNameForResId(R.drawable.thumbnail_cup14), false)));
        ret.add(new CupItem(R.drawable.thumbnail_cup15, appPreferences.getBoolean(cupNameForResId(R.drawable.thumbnail_cup15), false)));
        ret.add(new CupItem(R.drawable.thumbnail_cup16, appPreferences.getBoolean(cupNameForResId(R.drawable.thumbnail_cup16), false)));
        ret.add(new CupItem(R.drawable.thumbnail_cup17, appPreferences.getBoolean(cupNameForResId(R.drawable.thumbnail_cup17), false)));
    }

    /**
     * Same prefix stripping as the tap handler and saveCustomCup, so all three produce the same
     * preference key.
     */
    private String cupNameForResId(int resId) {
        return getActivity().getResources().getResourceEntryName(resId).replace("thumbnail_", "");
    }


    //解锁对话框
    private void showUnlockDialog() {
        // The first time this is reached, a flag marks that locked cups have been used and the
        // listener's onCancel runs before the prompt appears.
        AppPreferences appPreferences = AppPreferences.getInstance(getContext());
        // The first time this is reached, the flag is stored and listener.onCancel, when one is
        // set, runs before the dialog is shown.
        if (appPreferences.getBoolean("feature_new_cups_used", false) == false) {
            //首次使用新杯子功能
            appPreferences.setBoolean("feature_new_cups_used", true);
            if (listener != null) {
                listener.onCancel();
            }
        }
        // The positive button starts FunnyAdActivity with AD_TYPE 1 and the negative button only
        // closes the prompt; this fragment does not set the unlock flag itself.
        final Context context = getActivity();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(R.string.watch_reward_video_for_cup);
        alert.setPositiveButton(R.string.unlock, (dialog, whichButton) -> {
            Intent intent = new Intent(context, FunnyAdActivity.class);
            intent.putExtra("AD_TYPE", 1);
            startActivity(intent);
        });

        alert.setNegativeButton(R.string.btnCancel, (dialog, whichButton) -> {
        });
        alert.show();
    }

    //刚进来，输入框获取焦点
    private void setupCapacityInput() {
        // Sets up the capacity field, its validation triggers, the unit label and the Done button.
        this.capacityEdit = getView().findViewById(R.id.capacity_edit);
        this.errorMessage = getView().findViewById(R.id.error_msg);
        this.capacityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus validates without forcing, so an empty or zero entry just clears
                // the error.
                if (!hasFocus) {
                    commitCapacity(false);
                }
            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit revalidates without forcing, so capacity tracks the latest valid
                // entry and the error text updates as the user types.
                commitCapacity(false);
            }
        };
        this.capacityEdit.addTextChangedListener(textWatcher);
        //点击DONE后处理
        this.capacityEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done forces validation; on success the keyboard is hidden, the dialog dismissed
                // and the cup saved, otherwise the dialog stays and the keyboard is shown again.
                // Both paths consume the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AnalyticsTracker.trackEvent(getContext(), "CustomCup", "Commit", "DoneIme");
                    if (commitCapacity(true)) {
                        hideKeyboard();
                        try {
                            dismiss();
                        } catch (Exception e) {
                        }
                        // Runs after dismiss and uses the capacity just accepted by the forced
                        // check.
                        saveCustomCup();
                        return true;
                    }
                    showKeyboard();
                    return true;
                }
                return false;
            }
        });
        // The back key closes the dialog and notifies onDismiss without saving, and returning true
        // consumes the key.
        this.capacityEdit.setBackKeyListener(new hydration.watertracker.waterreminder.widget.EditText.OnBackKeyListener() {
            @Override
            public boolean onBackKey() {
                hideKeyboard();
                try {
                    dismiss();
                } catch (Exception e) {
                }
                if (listener != null) {
                    listener.onDismiss();
                }
                return true;
            }
        });
        TextView unitTextView = getView().findViewById(R.id.capacity_unit);
        // Shows the oz label when the stored unit equals "OZ" ignoring case, and ml otherwise.
        unitTextView.setText(getString(AppPreferences.getInstance(getContext()).getWaterUnit().equalsIgnoreCase("OZ") ? R.string.oz : R.string.ml));
        CupIconAdapter listAdapter = (CupIconAdapter) iconList.getAdapter();
        // Starts from whichever position the adapter reports as selected before any tap.
        CupItem selectedItem = listAdapter.getItem(listAdapter.getSelectedPosition());
        String capacity = NumberFormatter.formatStripped(cupCapacities.get(selectedItem.getResId()).floatValue());
        this.capacityEdit.setText(capacity);
        this.capacityEdit.setSelection(0, capacity.length());


        //默认显示键盘
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((ImageView)getView().findViewById(R.id.button_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(getContext(), "CustomCup", "Commit", "DoneButton");
                if (commitCapacity(true)) {
                    hideKeyboard();
                    try {
                        dismiss();
                    } catch (Exception e) {}
                    saveCustomCup();
                }
            }
        });
    }

    /**
     * Refocuses the field and toggles the keyboard with SHOW_FORCED after a rejected Done.
     */
    private void showKeyboard() {
        this.capacityEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(this.capacityEdit.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    //double 转换
    private boolean commitCapacity(boolean force) {
        try {
            if (!force) {
                String txt = capacityEdit.getText().toString();
                if (TextUtils.isEmpty(txt) || TextUtils.isEmpty(txt.replace(".", "").replace("0", ""))) {
                    clearError();
                    return false;
                }
            }
            // With force true, empty text throws here and "0" fails the range check, so both show
            // the invalid-number error; text such as "1.2.3" throws in either mode.
            double value = Double.valueOf(capacityEdit.getText().toString());
            double capacityInMl = value;
            if ("OZ".equalsIgnoreCase(AppPreferences.getInstance(getContext()).getWaterUnit())) {
                capacityInMl = UnitConverter.flOzToMl(capacityInMl);
            }
            //超出范围
            if ((capacityInMl < 1e-6)
                    || (capacityInMl > UnitConverter.kgToWaterMl(500))) {
                showInvalidError();
                return false;
            }
            // Stores the unconverted value, so typing "250" in ml keeps 250, and a valid oz entry
            // keeps the oz number.
            this.capacity = value;
            clearError();
            return true;
        } catch (Exception e) {
            showInvalidError();
            return false;
        }
    }

    /**
     * Builds the Cup from the last accepted capacity, the current unit and the selected icon's
     * name; it is logged and delivered only when a listener is set.
     */
    private void saveCustomCup() {
        Cup cup = new Cup();
        cup.setCapacity(capacity);
        cup.setUnit(AppPreferences.getInstance(getContext()).getWaterUnit());
        CupIconAdapter listAdapter = (CupIconAdapter) iconList.getAdapter();
        cup.setImage(getContext().getResources().getResourceEntryName(listAdapter.getItem(listAdapter.getSelectedPosition()).getResId()).replace("thumbnail_", ""));
        if (listener != null) {
            AnalyticsTracker.trackLocalEvent(getContext(), "CustomCup", cup.getImage(), "" + cup.getCapacity());
            LogUtils.getInstance(getContext()).info("CustomCupFragment", "New custom cup:" + cup.getImage() + " " + cup.getCapacity());
            listener.onCupSaved(cup);
        }
    }

    /**
     * Any exception while hiding the keyboard is ignored so the dismiss steps after it still run.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.capacityEdit.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * The error line is set and cleared only through these two helpers, which commitCapacity calls
     * on each check.
     */
    private void showInvalidError() {
        this.errorMessage.setText(R.string.invalid_number);
    }

    private void clearError() {
        this.errorMessage.setText("");
    }
}
