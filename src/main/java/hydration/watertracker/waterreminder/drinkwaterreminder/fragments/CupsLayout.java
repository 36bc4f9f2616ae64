/*
 * Horizontal cup picker view. It inflates cup_settings_fragment, loads the saved cups on an IO
 * thread, attaches the adapter on the main thread and reports taps to a CupsActionListener. View
 * position 0 is a custom-cup entry and presets start at position 1, so the delete and drag code
 * uses preset index = position - 1. Long press enters selection mode, and deleting or dragging
 * edits the adapter's preset list in place. Each such change goes through saveCups, which stores
 * the order and asks the app widget to update. The view also manages a tip that is hidden for good
 * and a pin toggle, both kept in AppPreferences.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fragments;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.adapter.CupListAdapter;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.editors.CupOrderManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Cup;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.IntentUtils;
import hydration.watertracker.waterreminder.widget.ItemClickSupport;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class CupsLayout extends FrameLayout {

    private RecyclerView recyclerView;
    private FrameLayout tipFrame;

    private CupsActionListener actionListener;
    private boolean tipDismissed = false;

    private LogUtils storage;

    /**
     * Every constructor ends here, so the views are built during construction; storage is assigned
     * before initViews because the listeners installed there log through it.
     */
    public CupsLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        storage = LogUtils.getInstance( context );
        initViews();
    }

    public CupsLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CupsLayout(@NonNull Context context) {
        this(context, null);
    }

    public void setActionListener(CupsActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private void initViews(){
        // Inflates with this view as the parent, so the findViewById calls in the setup methods
        // find the inflated children.
        inflate( getContext(), R.layout.cup_settings_fragment, this );

        setupRecycler();
        setupTip();
        setupPinButton();
    }

    private void setupTip() {
        tipFrame = (FrameLayout) findViewById( R.id.tip_text_frame );
        TextView tipText = (TextView) findViewById( R.id.tip_text );
        // The "CupSettingTip" flag defaults to true; once hideTip stores false, the tip frame
        // starts hidden on every later construction.
        boolean showTip = AppPreferences.getInstance( getContext() ).getBoolean("CupSettingTip", true);
        if ( showTip ) {
            tipText.setText( R.string.cup_setting_tip );
        } else {
            tipFrame.setVisibility( View.GONE );
        }
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById( R.id.cups_recycler_view );

        LinearLayoutManager mLayoutManager = new LinearLayoutManager( getContext() );
        mLayoutManager.setOrientation( LinearLayoutManager.HORIZONTAL );
        mLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager( mLayoutManager );

        final CupListAdapter cupAdapter = new CupListAdapter( getContext(), new CupListAdapter.CupActionListener() {
            @Override
            public void onDelete(RecyclerView.ViewHolder holder) {
                // NO_POSITION means the holder no longer maps to an adapter item, so the tap is
                // ignored rather than indexing with -1.
                final int position = holder.getAdapterPosition();

                if ( position == RecyclerView.NO_POSITION ) {
                    return;
                }

                CupListAdapter cupListAdapter = (CupListAdapter) recyclerView.getAdapter();
                // Maps the view position to the preset index: deleting at view position 3 removes
                // presets[2].
                Cup cup = cupListAdapter.getPresets().remove( position -1 );
                // A full refresh, because every item after the removed one shifts left by one.
                cupListAdapter.notifyDataSetChanged();

                // The cup type is removed from the database, then saveCups stores the shortened
                // order and updates the widget.
                WaterDbManager.getInstance().deleteCupType( getContext(), cup.getId() );
                saveCups();

                storage.info("CupsLayout", "Delete cup at " + position + ":" + cup.getImage() + " " + cup.getCapacity());
                AnalyticsTracker.trackEvent( getContext(), "CupsChooser", "Action", "Delete" );
            }

            @Override
            public void onEdit(RecyclerView.ViewHolder holder) {
                int position = holder.getAdapterPosition();

                if ( position == RecyclerView.NO_POSITION ) {
                    return;
                }

                CupListAdapter cupListAdapter = (CupListAdapter) recyclerView.getAdapter();
                // getPreset takes the adapter position directly; if it returns null, nothing is
                // reported.
                Cup cup = cupListAdapter.getPreset( position );

                if ( cup == null ) {
                    return;
                }

                if ( actionListener != null ) {
                    // The adapter's edit action, not the list's long press, is what reaches
                    // onCupLongPressed.
                    actionListener.onCupLongPressed( cup );
                }
            }

        }, false);

        // Load the cups in the background and attach the adapter on the main thread.
        Observable.create((ObservableOnSubscribe<List<Cup>>) emitter -> {
            // loadCups runs on the IO scheduler, off the main thread.
            emitter.onNext( CupOrderManager.loadCups( getContext() ) );
            emitter.onComplete();
        }).subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe( cups -> {
            cupAdapter.setPresets( cups );
            // Until this runs, recyclerView has no adapter, which is why refreshCups checks for
            // null.
            recyclerView.setAdapter( cupAdapter );
        }, throwable -> ThrowableExtension.printStackTrace( throwable ) );

        ItemClickSupport.get( recyclerView ).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(final RecyclerView recyclerView, int position, final View v) {

                if ( position == RecyclerView.NO_POSITION ) {
                    return;
                }

                // With no listener set, taps do nothing at all, including leaving selection mode.
                if ( actionListener != null ) {
                    if ( position == 0 ) {
                        // First item is the custom cup entry.
                        actionListener.onCustomCupSelected();

                        storage.info("CupsLayout", "Touch custom cup");
                        AnalyticsTracker.trackEvent( getContext(), "CupsChooser", "Action", "CustomCup" );
                    } else {
                        CupListAdapter adapter = (CupListAdapter) recyclerView.getAdapter();

                        if ( adapter.isSelectionMode() ) {
                            // If in selection mode then cancel mode.
                            adapter.setSelectionMode( false );
                        } else {
                            // In normal mode the tapped cup goes to onCupSelected, and its
                            // position is logged and tracked.
                            Cup cup = adapter.getPreset( position );
                            actionListener.onCupSelected( cup );

                            storage.info("CupsLayout", "Touch cup at " + position + ":" + cup.getImage() + " " + cup.getCapacity());
                            AnalyticsTracker.trackEvent( getContext(), "CupsChooser", "Action", "AddCup" );
                            AnalyticsTracker.trackEvent( getContext(), "CupsChooser", "AddCup", "" + position );
                        }
                    }
                }
            }
        }).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {

                // A long press on the custom entry is consumed and has no effect.
                if ( position == 0 ) {
                    return true;
                }

                CupListAdapter adapter = (CupListAdapter) CupsLayout.this.recyclerView.getAdapter();
                // Selection mode is turned on only when presets exist, otherwise it is forced off;
                // either way the tip is then hidden for good, and returning true consumes the long
                // press.
                if ( adapter.getPresets().size() > 0 ) {
                    if ( !adapter.isSelectionMode() ) {
                        adapter.setSelectionMode( true );
                    }
                } else {
                    if ( adapter.isSelectionMode() ) {
                        adapter.setSelectionMode( false );
                    }
                }

                hideTip();
                return true;
            }
        });

        // Drag is allowed along the horizontal list (START or END); the swipe flags are 0, so
        // items never swipe and onSwiped stays empty.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper( new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START | ItemTouchHelper.END, 0) {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                CupListAdapter adapter = (CupListAdapter) recyclerView.getAdapter();
                // The custom cup entry at position 0 cannot be dragged
                // Can not move item if only have 1 custom cup
                if ( adapter.getPresets().size() == 1 || holder.getAdapterPosition() == 0 ) {
                    // Zero flags disable dragging for this holder.
                    return makeMovementFlags( 0, 0 );
                }
                return super.getMovementFlags(recyclerView, holder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPos = viewHolder.getAdapterPosition();
                int toPos = target.getAdapterPosition();

                if ( toPos == 0 ) {
                    // Do not allow to move cup to position = 0
                    return false;
                }

                Log.d("CupsFragment", "Move item form " + fromPos + " to " + toPos);

                CupListAdapter adapter = (CupListAdapter) CupsLayout.this.recyclerView.getAdapter();
                // Moves the item by adjacent swaps: for fromPos=1 and toPos=3, i runs over 0 and
                // 1, so swap(0,1) then swap(1,2) carries presets[0] to index 2, which is view
                // position 3.
                if ( fromPos < toPos ) {
                    for ( int i = fromPos - 1 ; i < toPos - 1 ; ++i ) {
                        // Preset index is the view position minus 1, as position 0 is the custom cup entry
                        // Swap from start to end.
                        Collections.swap( adapter.getPresets(), i, i + 1 );
                    }
                } else {
                    // Backwards case: for fromPos=3 and toPos=1, i runs over 2 and 1, so swap(2,1)
                    // then swap(1,0) carries presets[2] to index 0.
                    for ( int i = fromPos - 1 ; i > toPos - 1 ; --i ) {
                        // Preset index is the view position minus 1, as position 0 is the custom cup entry
                        // Swap from end to start.
                        Collections.swap( adapter.getPresets(), i, i - 1 );
                    }
                }

                // Notified with view positions, not preset indices, because adapter positions
                // include the custom entry.
                adapter.notifyItemMoved( fromPos, toPos );
                // onMove runs for each step of a drag, so one long drag writes the order several
                // times.
                saveCups();

                storage.info("CupsLayout", "Move cup from " + fromPos + " to " + toPos);
                AnalyticsTracker.trackEvent( getContext(), "CupsChooser", "Action", "Swap" );
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The drag shadow stays on while the item is active; clearView sets the background
                // back to transparent when the drag ends.
                if ( actionState != ItemTouchHelper.ACTION_STATE_IDLE ) {
                    viewHolder.itemView.setBackgroundResource( R.drawable.drag_shadow );
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                viewHolder.itemView.setBackgroundColor( Color.TRANSPARENT );
                super.clearView(recyclerView, viewHolder);
            }
        });
        mItemTouchHelper.attachToRecyclerView( recyclerView );
    }

    private void setupPinButton() {
        final ImageView pinButton = (ImageView) findViewById( R.id.cup_setting_pin );
        pinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored state, shows the icon for the new state and stores its
                // negation: if pinned is true, the icon becomes icon_pin, false is stored and the
                // unpinned toast is shown.
                boolean pinned = AppPreferences.getInstance( getContext() ).isCupSettingPin();
                pinButton.setImageResource( pinned ? R.drawable.icon_pin : R.drawable.icon_pinned );
                AppPreferences.getInstance( getContext() ).setCupSettingPin( !pinned );
                Toast.makeText(
                        getContext(),
                        pinned ? R.string.unpinned_toast : R.string.pinned_toast,
                        Toast.LENGTH_SHORT
                ).show();
            }
        });

        // The starting icon reflects the stored pin state.
        boolean isPinned = AppPreferences.getInstance( getContext() ).isCupSettingPin();
        pinButton.setImageResource( isPinned ? R.drawable.icon_pinned : R.drawable.icon_pin );
    }

    private void hideTip() {
        boolean showTip = AppPreferences.getInstance( getContext() ).getBoolean("CupSettingTip", true);
        // Acts only the first time: it hides the frame and stores false, so setupTip keeps the tip
        // hidden from then on.
        if ( showTip && tipFrame.getVisibility() == View.VISIBLE ) {
            tipFrame.setVisibility( View.GONE );
            AppPreferences.getInstance( getContext() ).setBoolean("CupSettingTip", false);
        }
    }

    /**
     * hardRefresh reloads the cups synchronously on the calling thread; without it, the current
     * list is only redrawn. Nothing happens until the background load has attached the adapter.
     */
    public void refreshCups( boolean hardRefresh ) {
        CupListAdapter cupAdapter = (CupListAdapter) recyclerView.getAdapter();
        if ( cupAdapter == null ) {
            return;
        }

        if ( hardRefresh ) {
            cupAdapter.setPresets( CupOrderManager.loadCups( getContext() ) );
        }

        cupAdapter.notifyDataSetChanged();
    }

    /**
     * Called only from the adapter callbacks, so an adapter is attached; it stores the current
     * preset order and then asks the app widgets to update.
     */
    private void saveCups() {
        CupListAdapter cupListAdapter  = (CupListAdapter) recyclerView.getAdapter();
        CupOrderManager.saveOrder( getContext(), cupListAdapter.getPresets() );

        IntentUtils.sendAppWidgetUpdate( getContext() );
    }

    /**
     * Implemented by the host, which must be set through setActionListener to receive any taps.
     */
    public interface CupsActionListener {
        void onCustomCupSelected();
        void onCupSelected(Cup cup);
        void onCupLongPressed( Cup cup );
    }
}
