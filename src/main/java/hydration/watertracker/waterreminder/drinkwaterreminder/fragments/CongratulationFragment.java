/*
 * Full-screen, transparent dialog with close and share buttons and an optional native ad. Views
 * are wired in onActivityCreated, and the shared TargetCardAd is attached to the ad container
 * unless the ads-removed preference is set. onStart logs a page view and stretches the window.
 * onDestroyView and onDestroy detach and reset the ad under the same preference check. An optional
 * listener is told about dismissals and share taps, and a failed inflate shows an error dialog and
 * skips all later view setup.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.ErrorDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.ads.TargetCardAd;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

public class CongratulationFragment extends DialogFragment {

    private TextView shareButton;
    private ImageView closeButton;
    private ViewGroup nativeAdLayout;
    private CongratulationListener listener;

    /**
     * Checked by onActivityCreated and onStart so they never touch a view that was not created.
     */
    private boolean inflateFailed = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            return inflater.inflate(R.layout.target_finish_fragment, container, false);
        } catch ( Exception e ) {
            ThrowableExtension.printStackTrace( e );
            inflateFailed = true;
            new ErrorDialog( getActivity() ).show();
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a transparent theme, together with the MATCH_PARENT window size set in
        // onStart, makes congratulation_root fill the screen and catch taps outside the content.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_theme_transparent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if ( inflateFailed ) {
            return;
        }

        setupViews();

        // With ads removed, the views are still wired but no ad is attached; the destroy callbacks
        // test the same flag before touching the ad.
        if ( AppPreferences.getInstance( getContext() ).isRemoveAds() ) {
            return;
        }

        // The ad attached here is removed from its parent in onDestroyView and reset in onDestroy.
        TargetCardAd.getInstance().attachTo( getActivity(), nativeAdLayout );
    }

    @Override
    public void onStart() {
        // super.onStart sits inside the try, so any failure here, including window sizing,
        // dismisses the dialog instead of crashing; if dismissing also fails, the error is only
        // printed.
        try {
            super.onStart();

            if ( inflateFailed ) {
                return;
            }

            AnalyticsTracker.trackPageView( getContext(), "Congratulations" );

            Dialog dialog = getDialog();
            if ( dialog != null ) {
                // Done after super.onStart, which shows the dialog, so the size applies to the
                // window actually on screen.
                dialog.getWindow().setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT
                );
            }
        } catch ( Exception e ) {
            ThrowableExtension.printStackTrace( e );
            try {
                dismiss();
            } catch ( Exception e2 ) {
                ThrowableExtension.printStackTrace( e2 );
            }
        }
    }

    @Override
    public void onDestroyView() {

        // Only free target card ad if user do not removed ads
        if ( !AppPreferences.getInstance( getContext() ).isRemoveAds() ) {
            TargetCardAd.getInstance().removeFromParent();
        }

        // The ad view leaves its parent before super tears down this fragment's view hierarchy.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Only free target card ad if user do not removed ads
        if ( !AppPreferences.getInstance( getContext() ).isRemoveAds() ) {
            TargetCardAd.getInstance().reset();
        }

        super.onDestroy();
    }

    private void setupViews() {
        // getView() is non-null here because onActivityCreated returns early when inflation
        // failed; the root is the full-screen backdrop, and tapping it closes the dialog.
        FrameLayout root = getView().findViewById( R.id.congratulation_root );
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        View content = getView().findViewById( R.id.congratulation_content );
        // This empty listener consumes clicks on the content area so they do not fall through to
        // the root and close the dialog.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        nativeAdLayout = getView().findViewById( R.id.native_ad_layout );

        closeButton = getView().findViewById( R.id.btn_close );
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        // SRC_IN replaces the icon's colours with gray_e5 while keeping its alpha shape.
        closeButton.setColorFilter( new PorterDuffColorFilter( getContext().getResources().getColor( R.color.gray_e5 ), PorterDuff.Mode.SRC_IN ) );

        shareButton = getView().findViewById( R.id.btn_share );
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A share tap dismisses the dialog, which also fires onDismissed through the
                // dismiss listener, so the listener gets both onShared and onDismissed.
                closeDialog();
                if ( listener != null ) {
                    listener.onShared();
                }
            }
        });
        shareButton.setAllCaps( true );

        // Replaces the dismiss listener that DialogFragment puts on its dialog, so the fragment's
        // own onDismiss is forwarded by hand before notifying the listener.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CongratulationFragment.this.onDismiss( dialog );
                if ( listener != null ) {
                    listener.onDismissed();
                }
            }
        });
    }

    /**
     * Errors from dismiss, such as an IllegalStateException after the state has been saved, are
     * ignored.
     */
    private void closeDialog() {
        try {
            dismiss();
        } catch ( Exception e ) {
        }
    }

    /**
     * Optional; with no listener, share and dismiss simply close the dialog.
     */
    public void setListener(CongratulationListener listener) {
        this.listener = listener;
    }

    public interface CongratulationListener {
        void onDismissed();
        void onShared();
    }
}
