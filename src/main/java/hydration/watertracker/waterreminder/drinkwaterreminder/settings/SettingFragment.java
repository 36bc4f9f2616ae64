/*
 * Runs the main settings list and the actions behind its entries. prepareData attaches a
 * SettingsMenuPresenterImpl, buildItems copies that presenter's items into the list, and
 * onListReady adds dividers. The MenuView methods implemented here open other screens, rate the
 * app, collect feedback, buy or restore the upgrade, or toggle debug mode. Purchases go through
 * the host MainActivity's billing helper, and their results come back as a local "IAB_ACTION"
 * broadcast that this fragment receives only between onResume and onPause. The purchaseRequested
 * flag ties openBuyPro to that broadcast.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.billing.iab.IabHelper;
import com.billing.iab.listener.IabListener;

import hydration.watertracker.waterreminder.core.AppUtils;
import hydration.watertracker.waterreminder.core.EventTracker;
import hydration.watertracker.waterreminder.core.FeedbackHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.FunnyAdActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.config.RemoteConfig;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.DeveloperConsoleActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.fitness.FitnessHelper;
import hydration.watertracker.waterreminder.widget.DividerItemDecoration;

public class SettingFragment extends BaseSettingFragment implements MenuContract.MenuView {
    public static boolean isActive;
    private MenuContract.MenuPresenter presenter;

    private View rootView;
    private FeedbackHelper feedbackHelper;
    /**
     * Counts taps on the version entry for this fragment instance and resets to zero after each
     * debug toggle.
     */
    private int clickCount;
    /**
     * Created on the first showProgress call and reused for every later purchase.
     */
    private ProgressDialog progressDialog;
    /**
     * Created once and reused, so the registrations in onResume and the removals in onPause always
     * handle the same object.
     */
    private BroadcastReceiver iabReceiver;
    /**
     * Set only by openBuyPro, so purchase toasts appear only for a purchase the user started
     * here, not for status broadcasts from a query.
     */
    private boolean purchaseRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        feedbackHelper = new FeedbackHelper(activity);
        storage.log("SettingFragment", "ViewCreated:"+ SettingFragment.this.toString());
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point onCreateView has run, so getView inside showVersion is non-null.
        showVersion();
    }

    private void registerIabReceiver() {
        if (iabReceiver == null) {
            iabReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    String action = intent.getAction();
                    switch (action) {
                        case "IAB_ACTION":
                            // Hides progress, reports the status, then clears the flag so that any
                            // later broadcast not started by openBuyPro shows no toast.
                            hideProgress();
                            // A missing IAB_STATUS extra defaults to 3, which handlePurchaseStatus
                            // treats as failure: no list refresh, and a toast only if a purchase
                            // was requested.
                            Integer status = intent.getIntExtra("IAB_STATUS", 3);
                            handlePurchaseStatus(status);
                            purchaseRequested = false;
                            break;
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter("IAB_ACTION");
        // Local broadcasts stay inside this app's process.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(iabReceiver, intentFilter);
    }

    private void unregisterIabReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(iabReceiver);
    }

    @Override
    protected void prepareData() {
        Log.d(SettingFragment.class.getSimpleName(), "initDefaults");
        // A new presenter is created on each prepareData call and attached with this fragment as
        // its view.
        presenter = new SettingsMenuPresenterImpl();
        presenter.attach(getContext(), this);
    }

    @Override
    protected void buildItems() {
        settingItems.clear();
        // Replaces the list contents with the presenter's items on each build instead of
        // appending.
        settingItems.addAll(presenter.buildItems());
    }

    @Override
    protected void onListReady() {
        DividerItemDecoration decoration = new DividerItemDecoration(activity, R.drawable.list_divider);
        // 6 dp converted to device pixels, used for both the normal and the extra divider offset.
        int offsetX = DisplayUtils.dpToPx(activity, 6.0F);
        decoration.setOffset(offsetX);
        decoration.setExtraOffset(offsetX);
        AppPreferences appPrefs = AppPreferences.getInstance(activity);

        // Each array lists positions drawn without a divider, one set when ads are removed and one
        // otherwise; they index directly into settingItems, so any change in item order or count
        // needs matching changes here.
        if (appPrefs.isRemoveAds()) {
            decoration.setSkipPositions(new int[]{0,1,3,5,6});
        } else {
            decoration.setSkipPositions(new int[]{1,2,3,5,7,8});
        }
        recyclerView.addItemDecoration(decoration);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void openConnectApps() {
        // If Google Fit is not installed, the user gets an install prompt instead of the Fit
        // settings screen.
        if (!FitnessHelper.isFitInstalled((Context) activity)) {
            FitnessHelper.showInstallDialog(activity, sessionTracker);
        }else {
            Intent intent = new Intent(activity, GoogleFitSettingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void openOther() {
        Intent intent = new Intent(activity, OtherSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void openGeneralSettings() {
        Intent intent = new Intent(activity, GeneralSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void openBackupRestore() {
        Intent intent = new Intent(activity, DataSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void openReminderSettings() {
        Intent intent = new Intent(activity, NotificationSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void openDiscover() {
        Intent intent = new Intent(activity, FunnyAdActivity.class);
        startActivity(intent);
    }

    @Override
    public void openWidget() {
        Intent intent = new Intent(activity, WidgetActivity.class);
        startActivity(intent);
    }

    @Override
    public void restorePurchases() {
        // Assumes the host is MainActivity; any other host throws ClassCastException before the
        // null check.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.getIabHelper().checkPurchase("hydration.watertracker.waterreminder.drinkwaterreminder.vip");
        }
    }

    /**
     * Status 0 toasts success if requested, then refreshes; 1 only refreshes; 2 toasts "no
     * purchase" if requested, then refreshes; 3 toasts failure if requested and does not refresh.
     * For example, status 2 right after openBuyPro shows the toast and refreshes, but the same
     * status after the flag is cleared only refreshes.
     */
    protected void handlePurchaseStatus(Integer status){
        switch (status) {
            case 0:
                Log.e("iab", "Purchase success");
                if (purchaseRequested) {
                    Toast.makeText(getContext(), getString(R.string.purchase_succeed), Toast.LENGTH_LONG).show();
                }
                refreshList();
                break;
            case 1:
                Log.e("iab", "remove ads purchased succeed");
                refreshList();
                break;
            case 2:
                Log.e("iab", "remove ads not purchased");
                if (purchaseRequested) {
                    Toast.makeText(getContext(), getString(R.string.has_no_purchase), Toast.LENGTH_LONG).show();
                }
                refreshList();
                break;
            case 3:
                if (purchaseRequested) {
                    Toast.makeText(getContext(), getString(R.string.purchase_failed), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void openBuyPro() {
        // Progress shows before the purchase call and is hidden only when an IAB_ACTION broadcast
        // arrives while the fragment is resumed.
        showProgress();
        purchaseRequested = true;
        // Relies on the same MainActivity host as restorePurchases.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.getIabHelper().purchase("hydration.watertracker.waterreminder.drinkwaterreminder.vip");
        }
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setIndeterminate(true);
        }
        // The same sessionTracker dismisses this dialog in hideProgress.
        sessionTracker.show(progressDialog);
    }

    public void hideProgress() {
        sessionTracker.dismissDialog();
    }

    @Override
    public void openRate() {
        EventTracker.track("Rate");
        showRateDialog();
    }

    // Ten taps toggle debug mode, but only when the version name ends with a letter.
    @Override
    public void showVersionInfo() {
        if (!endsWithLetter(AppUtils.getVersionName(activity))) {
            return;
        }
        // Nine taps leave the count at 9; the tenth resets it to 0, flips the stored debug flag
        // and refreshes the list.
        clickCount++;
        if (clickCount >= 10) {
            clickCount = 0;
            AppPreferences appPrefs = AppPreferences.getInstance(activity);
            appPrefs.setDebug(!appPrefs.isDebug());
            refreshList();
        }
    }

    /**
     * Tests only the last character, and only ASCII letters count: "1.4.2a" gives true and "1.4.2"
     * gives false, while an empty string throws StringIndexOutOfBoundsException.
     */
    public static boolean endsWithLetter(String str) {
        char c = str.charAt(str.length() - 1);
        return c >= 'A' && c <= 'Z' || (c >= 'a' && c <= 'z');
    }

    @Override
    public void openDeveloperConsole() {
        Intent intent = new Intent(getContext(), DeveloperConsoleActivity.class);
        startActivity(intent);
    }

    protected void showRateDialog() {
        // Mode 0 goes straight to the store. Any other mode first runs a one-off billing setup and
        // opens the store only if it succeeds, shows the feedback helper on failure or when
        // billing is unavailable, and does nothing if setup is cancelled.
        if (RemoteConfig.getRateMode(activity) == 0) {
            AppUtils.openStore(activity, activity.getPackageName());
        } else {
            IabHelper helper = new IabHelper(null);
            helper.startSetup(activity, new IabListener() {
                @Override
                public void onSetupDone() {
                    AppUtils.openStore(activity, activity.getPackageName());
                }

                @Override
                public void onFailed() {
                    FeedbackHelper helper = new FeedbackHelper(activity);
                    helper.show();
                }

                @Override
                public void onUnavailable() {
                    FeedbackHelper helper = new FeedbackHelper(activity);
                    helper.show();
                }

                @Override
                public void onCancelled() {

                }
            });
        }
    }

    @Override
    public void openFeedback() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams")
        View suggestView = activity.getLayoutInflater().inflate(R.layout.feedback_dialog, null);

        EditText suggest = suggestView.findViewById(R.id.suggest_feedback_et);

        builder.setPositiveButton(R.string.feedback_submit, (dialog, which) -> {
            // Dismisses, then submits the field's text. The button is enabled only while that text
            // is non-empty, and whitespace alone counts as non-empty.
            dialog.dismiss();
            String suggestion = suggest.getText().toString();
            if (suggestion != null) {
                feedbackHelper.submit(suggestion);
            }
        });

        builder.setNegativeButton(R.string.not_now, (dialog, which) -> dialog.dismiss());

        builder.setView(suggestView);
        AlertDialog dialog = builder.create();
        showDialog(dialog);

        // An AlertDialog's buttons exist only after the dialog is created, so this lookup must
        // come after showDialog.
        final Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        final InputMethodManager mgr =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Clearing these flags lets the dialog's EditText take focus and input. Together with the
        // visible soft-input mode, the focus request and the toggle, this opens the keyboard as
        // the dialog appears.
        dialog.getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        suggest.requestFocus();
        mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        suggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    positiveBtn.setEnabled(true);
                    positiveBtn.setTextColor(getResources().getColor(R.color.nav_green));
                } else {
                    positiveBtn.setEnabled(false);
                    // Alpha 0xff * 3 / 10 is 765 / 10, truncated to 76 of 255, so the text is
                    // about 30% black.
                    positiveBtn.setTextColor(Color.argb(0xff * 3 / 10, 0, 0, 0));// 30%
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the starting button state, since the watcher fires only on later edits; with an
        // empty field the button starts disabled and grey.
        if (!TextUtils.isEmpty(suggest.getText())) {
            positiveBtn.setEnabled(true);
            positiveBtn.setTextColor(getResources().getColor(R.color.nav_green));
        } else {
            positiveBtn.setEnabled(false);
            positiveBtn.setTextColor(Color.argb(0xff * 3 / 10, 0, 0, 0));// 30%
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so purchase results that arrive while paused are not
        // received; the list refreshes on every resume.
        registerIabReceiver();
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterIabReceiver();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_setting;
    }

    private void showVersion() {
        TextView versionText = getView().findViewById(R.id.version_text_view);
        AppPreferences appPrefs = AppPreferences.getInstance(activity);
        // The debug suffix shows the flag as it was when the view was created; a toggle in
        // showVersionInfo changes the text only when this runs again.
        if (appPrefs.isDebug()) {
            versionText.setText(String.format(getString(R.string.app_ver_subtitle), AppUtils.getVersionName(activity)) +
                    "(Debug Mode)");
        } else {
            versionText.setText(String.format(getString(R.string.app_ver_subtitle), AppUtils.getVersionName(activity)));
        }
    }
}
