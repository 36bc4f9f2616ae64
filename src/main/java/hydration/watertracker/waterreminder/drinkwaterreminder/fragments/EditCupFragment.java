/*
 * Shows a full-screen dialog where the user picks a cup icon and types a capacity, then writes
 * both back into a Cup handed in through setCup. The caller must call setCup, and usually
 * setListener, before the views are set up, because setup reads the cup's image and capacity.
 * onActivityCreated builds the icon strip and the input. Tapping an icon either selects the cup
 * or, for a locked cup, opens a dialog offering a reward video; the unlock state lives in
 * AppPreferences under the icon's name. The capacity text is checked leniently while typing and
 * strictly on commit, and only a strict pass leads to saveCup, which changes the cup and reports
 * it to the listener.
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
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
import hydration.watertracker.waterreminder.core.ErrorDialog;
import hydration.watertracker.waterreminder.widget.EditText;
import hydration.watertracker.waterreminder.widget.ItemClickSupport;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EditCupFragment extends DialogFragment {
    private EditText capacityEdit;
    private RecyclerView cupIcons;
    private TextView errorView;

    /**
     * Optional callbacks. With none set, a save still updates the cup but reports nothing, and a
     * tap on the outer frame does nothing at all.
     */
    private CupEditListener listener;
    /**
     * Last value that passed validation, kept in the user's chosen unit rather than converted to
     * ml; saveCup stores it as is.
     */
    private double capacity;
    /**
     * Preference key of a locked cup the user was asked to unlock by watching a video.
     * applyPendingCup clears it once it finds that cup unlocked.
     */
    private String pendingImage;

    /**
     * saveCup edits this object in place, so the caller's own instance changes.
     */
    private Cup cup;
    /**
     * Set when the layout fails to inflate. The later lifecycle callbacks then return early so
     * they never touch views that do not exist.
     */
    private boolean inflateFailed = false;

    /**
     * onCancel fires only the first time the locked-cup dialog is ever shown, onCupSaved after a
     * valid commit, and onDismiss after a tap on the outer frame.
     */
    public interface CupEditListener {
        void onCancel();
        void onCupSaved(Cup cup);
        void onDismiss();
    }

    public void setCup(Cup cup) {
        this.cup = cup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        try {
            view = inflater.inflate(R.layout.custom_cup_fragment, container, false);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            inflateFailed = true;
            new ErrorDialog(getActivity()).show();
            return null;
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_theme_transparent);
        Dialog dialog = getDialog();
        // The dialog may not exist yet at this point, hence the null check.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (inflateFailed) {
            return;
        }

        // Views exist only from here on, so all wiring of the icon list and the input happens now
        // rather than in onCreateView.
        setupViews();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (inflateFailed) {
            return;
        }

        // A page view is recorded on each start, but only when the layout inflated.
        AnalyticsTracker.trackPageView(getContext(), "EditCup");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (inflateFailed) {
            return;
        }

        // Focus returns to the capacity field each time the fragment resumes.
        capacityEdit.requestFocus();
    }

    public void setListener(CupEditListener listener) {
        this.listener = listener;
    }

    private void setupViews() {
        setupIconList();
        setupCapacityInput();

        // Tapping the surrounding frame closes the dialog without saving, but only when a listener
        // is set.
        FrameLayout frameLayout = (FrameLayout)getView().findViewById(R.id.custom_cup_frame);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    hideKeyboard();
                    try {
                        // dismiss commits a fragment transaction, which can throw once state has
                        // been saved. The exception is swallowed so the listener still hears about
                        // the dismissal.
                        dismiss();
                    } catch (Exception e) {
                        // ignore
                    }
                    listener.onDismiss();
                }
            }
        });
    }

    private void setupIconList() {
        cupIcons = (RecyclerView)getView().findViewById(R.id.cup_icons);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cupIcons.setLayoutManager(linearLayoutManager);

        // The list order set by addDefaultCups fixes the adapter positions that selection and
        // scrolling use.
        ArrayList<CupItem> cupItems = new ArrayList<>();
        addDefaultCups(cupItems);

        final CupIconAdapter cupAdapter = new CupIconAdapter(getContext());
        cupAdapter.setItems(cupItems);
        cupIcons.setAdapter(cupAdapter);
        ItemClickSupport.get(cupIcons).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View view) {
                // Taps that land while the adapter is changing can report NO_POSITION, so they are
                // ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                CupIconAdapter adapter = (CupIconAdapter)parent.getAdapter();
                final CupItem cupItem = adapter.getItem(position);
                AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
                // The resource entry name without its prefix is the preference key; for example,
                // thumbnail_cup9 gives cup9, the same key addDefaultCups reads.
                String tmbName =
                        getContext().getResources().getResourceEntryName(adapter.getItem(position).getResId())
                                .replace("thumbnail_", "");

                // Locked cups need a reward video unless ads are removed
                if (!cupItem.isActive() && !appPreferences.isRemoveAds()) {
                    // The locked cup's key is stored in both DisplaySettings.title and
                    // pendingImage before the dialog opens.
                    DisplaySettings.title = tmbName;
                    pendingImage = tmbName;
                    showWatchAdDialog();
                } else {
                    // Reached for active cups, or for locked ones when ads are removed. In the
                    // second case the cup is also marked unlocked for good in preferences.
                    adapter.setSelectedPosition(position);
                    if (!cupItem.isActive()) appPreferences.setBoolean(tmbName, true);
                }
            }
        });

        // A pending cup that is now unlocked takes the selection instead of the cup's saved image.
        if(applyPendingCup()) return;

        // cup must be non-null here, so setCup has to be called before the views are set up.
        scrollToCup(cupAdapter, cup.getImage());
    }

    private boolean applyPendingCup() {
        // Returns true only when a pending cup exists and its preference flag is now true.
        // Otherwise the pending key is kept so a later setup can try again.
        if (TextUtils.isEmpty(pendingImage)) return false;

        boolean active = AppPreferences.getInstance(getActivity()).getBoolean(pendingImage, false);
        if (active) {
            scrollToCup((CupIconAdapter)cupIcons.getAdapter(), pendingImage);
            pendingImage = null;

            return true;
        }

        return false;
    }

    private void scrollToCup(final CupIconAdapter adapter, final String cupImage) {
        // Find the cup's position in the background, then select it on the main thread
        Single.fromCallable(() -> {
            int selected = DrawableUtils.getThumbnailId(getContext(), cupImage);
            int index = 0;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i).getResId() == selected) {
                    index = i;
                    break;
                }
            }
            return index;
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<Integer>autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(integer -> {
                    adapter.setSelectedPosition(integer.intValue());
                    cupIcons.scrollToPosition(integer);
                }, error -> {
                    ThrowableExtension.printStackTrace(error);
                });
    }

    private void addDefaultCups(List<CupItem> cupItems) {
        AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
        // cup1 to cup8 are always usable. cup9 to cup17 are usable only when their preference
        // flag, keyed by the name without thumbnail_, is true; they default to locked.
        cupItems.add(new CupItem(R.drawable.thumbnail_cup1, true));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup2, true));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup3, true));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup4, true));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup5, true));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup6, true));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup7, true));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup8, true));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup9, appPreferences.getBoolean(getThumbnailName(R.drawable.thumbnail_cup9), false)));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup10, appPreferences.getBoolean(getThumbnailName(R.drawable.thumbnail_cup10), false)));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup11, appPreferences.getBoolean(getThumbnailName(R.drawable.thumbnail_cup11), false)));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup12, appPreferences.getBoolean(getThumbnailName(R.drawable.thumbnail_cup12), false)));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup13, appPreferences.getBoolean(getThumbnailName(R.drawable.thumbnail_cup13), false)));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup14, appPreferences.getBoolean(getThumbnailName(R.drawable.thumbnail_cup14), false)));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup15, appPreferences.getBoolean(getThumbnailName(R.drawable.thumbnail_cup15), false)));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup16, appPreferences.getBoolean(getThumbnailName(R.drawable.thumbnail_cup16), false)));
        cupItems.add(new CupItem(R.drawable.thumbnail_cup17, appPreferences.getBoolean(getThumbnailName(R.drawable.thumbnail_cup17), false)));
    }

    private String getThumbnailName(int resId) {
        return getActivity().getResources().getResourceEntryName(resId).replace("thumbnail_", "");
    }

    private void showWatchAdDialog() {
        AppPreferences prefs = AppPreferences.getInstance(getContext());
        // The feature flag makes onCancel fire only on the first locked-cup tap ever; the dialog
        // itself is shown every time.
        boolean firstTime = !prefs.getBoolean("feature_new_cups_used", false);
        if (firstTime) {
            prefs.setBoolean("feature_new_cups_used", true);
            if (listener != null) {
                listener.onCancel();
            }
        }

        final Context context = getActivity();
        AlertDialog.Builder Dialog = new AlertDialog.Builder(context);
        Dialog.setMessage(R.string.watch_reward_video_for_cup);
        Dialog.setPositiveButton(R.string.unlock,
                (dialog, which) -> {
                    // The button only launches the video activity; nothing in this fragment marks
                    // the cup unlocked.
                    Intent intent = new Intent(context, FunnyAdActivity.class);
                    intent.putExtra("AD_TYPE", 1);
                    startActivity(intent);
                }
        );

        // Cancel just closes the dialog, and pendingImage stays set.
        Dialog.setNegativeButton(R.string.btnCancel,
                (dialog, which) -> {
                    //Cancel
                }
        );
        Dialog.show();
    }

    private void setupCapacityInput() {
        AppPreferences.getInstance(getContext());
        capacityEdit = (EditText) getView().findViewById(R.id.capacity_edit);
        errorView = (TextView) getView().findViewById(R.id.error_msg);

        // Losing focus and every edit run the lenient check. It shows an error for unparsable or
        // out-of-range text but stays quiet for empty or all-zero input.
        capacityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateCapacity(false);
                }
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                validateCapacity(false);
            }
        };
        capacityEdit.addTextChangedListener(textWatcher);

        capacityEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard commits the same way as the done button. If the check
                // fails, the keyboard is shown again so the value can be corrected. Returning true
                // consumes the action; any other action is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AnalyticsTracker.trackEvent(getContext(),
                            "CustomCup",
                            "Commit",
                            "DoneIme");

                    if (validateCapacity(true)) {
                        hideKeyboard();
                        saveCup();
                        try {
                            dismiss();
                        } catch (Exception e) {
                            // ignore
                        }
                    } else {
                        showKeyboard();
                    }
                    return true;
                }
                return false;
            }
        });

        // Back from the field closes the dialog without saving and without calling the listener.
        capacityEdit.setBackKeyListener(new EditText.OnBackKeyListener() {
            @Override
            public boolean onBackKey() {
                hideKeyboard();
                try {
                    dismiss();
                } catch (Exception e) {
                    // ignore
                }
                return true;
            }
        });

        TextView unitView = (TextView) getView().findViewById(R.id.capacity_unit);
        String unit = AppPreferences.getInstance(getContext()).getWaterUnit();
        // Any unit other than OZ, in any case, is labelled as ml.
        unitView.setText(getString(unit.equalsIgnoreCase("OZ") ? R.string.oz : R.string.ml));

        capacityEdit.setText(NumberFormatter.formatStripped(cup.getCapacity()));
        // Select-all on focus means the first keystroke replaces the prefilled capacity.
        capacityEdit.setSelectAllOnFocus(true);

        ImageView doneBtn = (ImageView) getView().findViewById(R.id.button_done);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(getContext(),
                        "CustomCup",
                        "Commit",
                        "DoneButton");

                if (validateCapacity(true)) {
                    hideKeyboard();
                    saveCup();
                    try {
                        dismiss();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        });

        capacityEdit.requestFocus();
        // Keeps the keyboard up and pans the window rather than resizing it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void showKeyboard() {
        capacityEdit.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED toggles the keyboard from the field's window even when it was hidden by the
        // user.
        mgr.toggleSoftInputFromWindow(capacityEdit.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * When dismiss is false (lenient mode), empty text or text made only of dots and zeros, such
     * as 0.00, clears the error and returns false. Otherwise the text is parsed and converted from
     * fluid ounces to ml when the unit is OZ. The result must be above 0.000001 ml and no more
     * than the ml figure kgToWaterMl gives for 500. A parse failure, such as abc, or empty text in
     * strict mode, shows the invalid message.
     */
    private boolean validateCapacity(boolean dismiss) {
        try {
            if (!dismiss) {
                String capacityStr = capacityEdit.getText().toString();
                if (TextUtils.isEmpty(capacityStr)
                        || TextUtils.isEmpty(capacityStr.replace(".", "").replace("0", ""))) {
                    clearError();
                    return false;
                }
            }

            // For example, in strict mode 0.0 parses to 0, falls below the lower bound and shows
            // the error, while the lenient check would have stayed silent.
            double capacity = Double.valueOf(capacityEdit.getText().toString());
            double capacityInMl = capacity;
            AppPreferences appPreferences = AppPreferences.getInstance(getContext());
            if ("OZ".equalsIgnoreCase(appPreferences.getWaterUnit())) {
                capacityInMl = UnitConverter.flOzToMl(capacityInMl);
            }

            if (capacityInMl < 0.000001 || capacityInMl > UnitConverter.kgToWaterMl(500.0)) {
                showInvalidError();
                return false;
            } else {
                // The stored value stays in the user's unit, not the ml figure used for the range
                // check.
                this.capacity = capacity;
                clearError();
                return true;
            }
        } catch (Exception e) {
            showInvalidError();
            return false;
        }
    }

    /**
     * Relies on capacity having just been set by a passing strict validateCapacity call. The image
     * is the selected icon's entry name without its thumbnail_ prefix, the same form scrollToCup
     * later reads back through cup.getImage.
     */
    private void saveCup() {
        CupIconAdapter adapter = (CupIconAdapter) cupIcons.getAdapter();
        String unit = AppPreferences.getInstance(getContext()).getWaterUnit();
        int resId = adapter.getItem(adapter.getSelectedPosition()).getResId();
        String image = getContext().getResources().getResourceEntryName(resId).replace("thumbnail_", "");
        cup.setCapacity(capacity);
        cup.setUnit(unit);
        cup.setImage(image);

        // The analytics event and the callback fire only when a listener is set; the cup is
        // changed either way.
        if (listener != null) {
            AnalyticsTracker.trackLocalEvent(getContext(),
                    "ChangeCup",
                    cup.getImage(),
                    "" + cup.getCapacity());
            listener.onCupSaved(cup);
        }
    }

    private void hideKeyboard() {
        try {
            // getContext can be null once the fragment is detached; any failure here is ignored.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(capacityEdit.getWindowToken(), 0);
        } catch (Exception e) {
            // ignore
        }
    }

    private void showInvalidError() {
        // Errors are shown in a separate text view rather than on the EditText itself.
        errorView.setText(R.string.invalid_number);
    }

    private void clearError() {
        errorView.setText("");
    }
}
