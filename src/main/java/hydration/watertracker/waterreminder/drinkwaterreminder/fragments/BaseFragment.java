/*
 * Shared base for fragments. onCreate fetches the activity and the AppPreferences and LogUtils
 * instances and creates a new DialogHost. onCreateView then inflates the layout that the subclass
 * names. If inflation throws, the failure is recorded, an ErrorDialog is shown and no view is
 * returned. After that, onResume and onPause stop forwarding to the DialogHost. Subclasses show
 * dialogs through showDialog, so those dialogs go through the same host that follows the
 * fragment's resume and pause.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.core.DialogHost;
import hydration.watertracker.waterreminder.core.ErrorDialog;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

public abstract class BaseFragment extends Fragment{

    protected Activity activity;

    protected AppPreferences preferences;

    protected LogUtils storage;

    protected DialogHost sessionTracker;

    /**
     * Set only when inflation throws and never cleared, so lifecycle forwarding to sessionTracker
     * stays off for the rest of this instance's life.
     */
    protected boolean inflateFailed;

    /**
     * Layout inflated by onCreateView; if it cannot be inflated, the fragment runs with no view.
     */
    protected abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        preferences = AppPreferences.getInstance( activity );
        storage = LogUtils.getInstance( activity );

        // sessionTracker is null until onCreate runs, so showDialog must not be called before
        // then.
        sessionTracker = new DialogHost();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(getLayoutResId(), container, false);
        } catch ( Exception e ) {
            ThrowableExtension.printStackTrace( e );
            inflateFailed = true;
            new ErrorDialog( getActivity() ).show();
        }
        // Reached only after a failed inflate; subclasses then see getView() as null.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( inflateFailed ) {
            return;
        }

        sessionTracker.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if ( inflateFailed ) {
            return;
        }

        sessionTracker.pause();
    }

    /**
     * Falls back to an empty intent when none is given and ignores launch failures.
     * @param intent        The intent to start.
     * @param requestCode   The request code.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            if ( intent == null ) {
                intent = new Intent();
            }
            super.startActivityForResult(intent, requestCode);
        } catch ( Exception e ) {
        }
    }

    /**
     * Relies on sessionTracker from onCreate.
     */
    protected void showDialog( Dialog dialog ) {
        sessionTracker.show( dialog );
    }
}
