/*
 * Base for dialogs built on the support AlertDialog: onCreate inflates the subclass layout, sets
 * it as the view and registers the buttons, lets AlertDialog build itself, then calls initViews.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

/**
 * @see DateDialog
 * @see WeightDialog
 */
public abstract class BaseDialog extends AlertDialog {

    protected BaseDialog(Context context) {
        super(context);
    }

    protected BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setView and setupButtons must come before super.onCreate, which builds the alert from
        // them; initViews follows it because findViewById finds the layout only once it is
        // installed.
        View contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setView(contentView);
        setupButtons();
        super.onCreate(savedInstanceState);
        initViews();
    }

    protected DialogInterface.OnClickListener cancelListener;

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    abstract int getLayoutId();

    abstract void initViews();

    abstract void setupButtons();
}
