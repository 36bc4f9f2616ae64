/*
 * Holds at most one dialog and gates its showing on a paused flag. The owning screen must call
 * pause and resume from its own lifecycle for deferred dialogs to appear.
 */
package hydration.watertracker.waterreminder.core;

import android.app.Dialog;

/**
 * Shows a screen's dialogs one at a time and follows the screen's pause and resume: a dialog
 * asked for while the screen is paused shows when it resumes.
 */
public class DialogHost {
    private Dialog dialog;
    private boolean paused;
    private boolean pending;

    public void show(Dialog dialog) {
        // The current dialog is dismissed and any pending flag cleared first, so only the latest
        // dialog asked for can ever show.
        dismissDialog();
        this.dialog = dialog;
        if (paused) {
            // While paused, the dialog is only stored; resume shows it.
            pending = true;
        } else {
            dialog.show();
        }
    }

    public void dismissDialog() {
        // isShowing guards against dismissing a dialog that was never shown, such as one still
        // pending; that dialog is simply forgotten.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        pending = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        // Only a dialog deferred during the pause is shown here. One that was already showing when
        // the pause came is left as it is.
        if (pending && dialog != null) {
            pending = false;
            dialog.show();
        }
    }
}
