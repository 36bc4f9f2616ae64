/*
 * Edit text that offers a release of the back key to an optional listener before the input method
 * handles it, so a screen can react to back while the keyboard is showing.
 */
package hydration.watertracker.waterreminder.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class EditText extends AppCompatEditText {
    private OnBackKeyListener backKeyListener;
    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackKeyListener(OnBackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener's return value becomes the result, with true consuming the event. Without a
        // listener, for other keys or on key-down, the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backKeyListener != null) {
            return backKeyListener.onBackKey();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackKeyListener {
        boolean onBackKey();
    }
}
