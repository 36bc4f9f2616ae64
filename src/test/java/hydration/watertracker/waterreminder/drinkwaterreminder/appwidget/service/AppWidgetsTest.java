/*
 * Tests the two home-screen widgets end to end. place() creates a widget in Robolectric's widget
 * manager, sends the update broadcast to its provider, then runs the service work that the
 * provider enqueued through WidgetHost. tap() clicks a view in the widget's current view tree, so
 * its pending intent fires and the work it starts runs the same way. The tests compare texts, the
 * progress bar and the round widget's drawn bitmap with drinks stored through WaterDbManager and
 * MemoryCache. They also check which activity a tap starts. WidgetHost's shadows come in through
 * @Config, and its static queues are cleared in setup.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.provider.RectangleAppWidgetProvider;
import hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.provider.SmallRoundAppWidgetProvider;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.editors.CupOrderManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.water.WaterTab;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Cup;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.IntentUtils;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WidgetHost.HomeScreen.class, WidgetHost.Jobs.class})
public class AppWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager home;

    @Before
    public void freshApp() {
        HubTestSupport.freshApp();
        WidgetHost.clear();
        // The 24-hour setting makes the reminder read "14:35" instead of a 12-hour form.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        home = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Places a widget on the home screen; the system then asks its provider for an update. */
    private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        // createWidget inflates the layout and gives the id. The broadcast carrying that id is
        // what asks the provider to fill it, as the system would.
        int id = home.createWidget(provider, layout);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        WaterTab.run(100);
        // The order matters: the work the provider enqueues exists only after the broadcast has
        // been handled.
        WidgetHost.runWork();
        return id;
    }

    /** A tap on the widget's view: its pending intent is sent, and the work it starts runs. */
    private void tap(int widget, int viewId) {
        // performClick returns true only when the view has a click listener, so the assert fails
        // if the panel on show has no action on that view.
        assertTrue(home.getViewFor(widget).findViewById(viewId).performClick());
        WaterTab.run(100);
        WidgetHost.runWork();
    }

    private String text(int widget, int viewId) {
        // Reads the view built from the latest RemoteViews the home screen applied to that widget.
        return ((TextView) home.getViewFor(widget).findViewById(viewId)).getText().toString();
    }

    private static Bitmap picture(View widget) {
        // The cast requires the progress image to hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.progress_image)).getDrawable()).getBitmap();
    }

    private List<DrinkRecord> todaysDrinks() {
        return WaterDbManager.getInstance().getDrinkRecordsByDate(app, DateUtils.getCurrentDate());
    }

    @Test
    public void anUpdateDrawsTodaysProgressAndTheNextReminder() {
        Calendar next = Calendar.getInstance();
        // Only the hour and minute are set, so the alarm stays on today's date.
        next.set(Calendar.HOUR_OF_DAY, 14);
        next.set(Calendar.MINUTE, 35);
        AppPreferences.getInstance(app).setNextAlarmTime(next.getTime());
        int rectangle = place(RectangleAppWidgetProvider.class, R.layout.widget_pro_rectangle);
        int round = place(SmallRoundAppWidgetProvider.class, R.layout.widget_small_round);
        assertEquals("0", text(rectangle, R.id.consumed_text_view));
        assertEquals("14:35", text(rectangle, R.id.reminder_time));
        assertEquals("14:35", text(round, R.id.reminder_time));
        // Kept so it can be compared with the pie drawn after a drink.
        Bitmap emptyPie = picture(home.getViewFor(round));

        DrinkRecord drink = new DrinkRecord();
        drink.setDate(DateUtils.getCurrentDate());
        drink.setTime("09:00");
        drink.setCapacity(500);
        drink.setImage("cup1");
        // a drink logged as the app logs one: stored, cached, and the widgets told
        drink.setId((int) WaterDbManager.getInstance().insertDrinkRecord(app, drink));
        MemoryCache.getInstance().addDrinkRecord(drink);
        IntentUtils.sendAppWidgetUpdate(app);
        WaterTab.run(100);
        // One update broadcast reaches both providers, so exactly two work items run, one per
        // update service.
        assertEquals(2, WidgetHost.runWork());

        // The target is read from the same store the widget reads, so the asserts do not depend on
        // its default value.
        double target = WaterDbManager.getInstance().getOrCreateDrinkTarget(app, DateUtils.getCurrentDate()).getTotalWaterYield();
        assertEquals("500", text(rectangle, R.id.consumed_text_view));
        assertEquals("/ " + (int) target + " ml", text(rectangle, R.id.target_text_view));
        ProgressBar bar = home.getViewFor(rectangle).findViewById(R.id.drink_progress);
        // Worked example: with a 2000 ml target, 50000 / 2000 gives 25, truncated to an int as the
        // bar's progress.
        assertEquals((int) (500 * 100 / target), bar.getProgress());
        // sameAs compares pixels, so the pie after 500 ml must look different from the empty one.
        assertFalse(emptyPie.sameAs(picture(home.getViewFor(round))));

        // a tap on either widget opens the hub on the water tab
        for (int[] face : new int[][]{{rectangle, R.id.layout_widgets_info}, {round, R.id.widget_small_round}}) {
            tap(face[0], face[1]);
            // The pending intent starts the activity from the application, so the started intent
            // is read from the app's shadow.
            Intent hub = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), hub.getComponent().getClassName());
            assertTrue(hub.getBooleanExtra("drink", false));
        }
    }

    @Test
    public void withProQuickAddWritesADrinkAndRaisesTheTotal() {
        // With remove-ads set, the add-cup tap shows the cup choices.
        AppPreferences.getInstance(app).setRemoveAds(true);
        int widget = place(RectangleAppWidgetProvider.class, R.layout.widget_pro_rectangle);
        tap(widget, R.id.widget_add_cup);
        // The first cup in the saved order is the one shown in slot 1.
        Cup first = CupOrderManager.loadCups(app).get(0);
        assertEquals((int) first.getCapacity() + " ml", text(widget, R.id.cup_capacity_1));

        // Tapping slot 1 must store exactly one record with that cup's capacity, update the total
        // and bring the main panel back.
        tap(widget, R.id.widget_cup_item_1);
        assertEquals(1, todaysDrinks().size());
        assertEquals(first.getCapacity(), todaysDrinks().get(0).getCapacity(), 0.01);
        assertEquals(String.valueOf((int) first.getCapacity()), text(widget, R.id.consumed_text_view));
        // back on the main panel
        assertNotNull(home.getViewFor(widget).findViewById(R.id.widget_add_cup));
    }

    @Test
    public void withoutProTheBuyPanelOpensTheHubToBuy() {
        int widget = place(RectangleAppWidgetProvider.class, R.layout.widget_pro_rectangle);
        tap(widget, R.id.widget_add_cup);
        // Without remove-ads, the panel shown has no cup slots.
        assertNull(home.getViewFor(widget).findViewById(R.id.widget_cup_item_1));

        tap(widget, R.id.img_buy_pro);
        Intent hub = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), hub.getComponent().getClassName());
        // The action names the buy button. The tap must neither store a drink nor grant remove-ads
        // by itself.
        assertEquals("hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.buyProclick", hub.getAction());
        assertTrue(todaysDrinks().isEmpty());
        assertFalse(AppPreferences.getInstance(app).isRemoveAds());

        // The back button on the buy panel returns to the main panel.
        tap(widget, R.id.widget_iv_buy_back);
        assertNotNull(home.getViewFor(widget).findViewById(R.id.widget_add_cup));
    }
}
