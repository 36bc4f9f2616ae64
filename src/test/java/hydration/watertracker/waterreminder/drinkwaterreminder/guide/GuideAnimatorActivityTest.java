/*
 * Drives the first-run guide under Robolectric, from the splash through the gender, weight,
 * wake-up and sleep steps, and checks what the guide stores and where it leads next. Time is moved
 * on with FreshStart's run. tapEdge steps a wheel picker by one row: as the test's own comments
 * trace it, false moves to the next row and true to the one before. Stored weight and goal are
 * read only after the guide's backgroundExecutor has finished its queued work. A second test
 * checks that going back a step while the weight is in pounds returns the picker to kilograms.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.guide;

import static hydration.watertracker.waterreminder.drinkwaterreminder.FreshStart.run;
import static hydration.watertracker.waterreminder.drinkwaterreminder.FreshStart.tapEdge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;

import hydration.watertracker.waterreminder.drinkwaterreminder.FreshStart;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.StartActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SleepSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

@RunWith(RobolectricTestRunner.class)
// native graphics: the wheel pickers measure their rows from real font metrics
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideAnimatorActivityTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh app, so the splash takes the first-run path and opens the
        // guide.
        HubTestSupport.freshApp();
    }

    private static Intent launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Four seconds carry the splash past its delay, so the returned intent is the screen it
        // opened.
        run(4000);
        return shadowOf(start).getNextStartedActivity();
    }

    /** Opens the guide and goes on to the weight step as a woman, which seeds the picker at 60 kg. */
    private static GuideAnimatorActivity femaleAtTheWeightStep(Intent intent) {
        GuideAnimatorActivity guide = Robolectric.buildActivity(GuideAnimatorActivity.class, intent).setup().get();
        run(500);
        // The first step's button leads to the gender step; picking female and going on reaches
        // the weight step.
        guide.findViewById(R.id.guide_ani_1_btn).performClick();
        run(500);
        guide.findViewById(R.id.guide_ani_2_rdb_female).performClick();
        guide.findViewById(R.id.guide_ani_2_btn).performClick();
        run(500);
        return guide;
    }

    @Test
    public void firstRunGuideStoresTheAnswersSetsTheGoalAndOpensTheHubThenTheNextStartSkipsIt() throws Exception {
        Intent guideIntent = launch();
        assertEquals(GuideAnimatorActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuideAnimatorActivity guide = femaleAtTheWeightStep(guideIntent);
        // weight: the next row, 61 kg; then lb, which shows 134 lb; then the next row, 135 lb
        tapEdge(guide.findViewById(R.id.guide_ani_3_picker_num), false);
        // Switching the unit turns the 61 kg row into 134 lb, and the next tap moves it to 135 lb.
        tapEdge(guide.findViewById(R.id.guide_ani_3_picker_unit), false);
        tapEdge(guide.findViewById(R.id.guide_ani_3_picker_num), false);
        guide.findViewById(R.id.guide_ani_3_btn).performClick();
        run(500);
        // wake-up 07:00 -> 08:01, sleep 22:00 -> 21:00
        tapEdge(guide.findViewById(R.id.guide_ani_4_picker_hour), false);
        tapEdge(guide.findViewById(R.id.guide_ani_4_picker_min), false);
        guide.findViewById(R.id.guide_ani_4_btn).performClick();
        run(500);
        tapEdge(guide.findViewById(R.id.guide_ani_5_picker_hour), true);
        guide.findViewById(R.id.guide_ani_5_btn).performClick();
        // The long run lets the guide go through the steps after the sleep picker until the goal
        // screen shows its number.
        run(15000);
        double kg = UnitConverter.lbToKg(135);
        // The expected goal is 135 lb converted by UnitConverter.lbToKg, times 29.7, with the
        // fraction dropped by the int cast, since the guide's goal text shows a whole number.
        int goal = (int) (kg * 29.7);
        assertEquals(String.valueOf(goal),
                ((TextView) guide.findViewById(R.id.guide_ani_7_tv_weightCapacity)).getText().toString());
        guide.findViewById(R.id.guide_ani_9_btn).performClick();
        Intent hubIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), hubIntent.getComponent().getClassName());
        // The hub intent is flagged GuideFinish.
        assertTrue(hubIntent.getBooleanExtra("GuideFinish", false));

        AppPreferences prefs = AppPreferences.getInstance(guide);
        String today = DateUtils.getCurrentDate();
        // The guide writes weight and goal on its own thread, one write after another.
        ((ExecutorService) ReflectionHelpers.getField(guide, "backgroundExecutor")).submit(() -> { }).get();
        // Waiting on an empty task queued after the guide's writes makes sure both writes have
        // finished before they are read.
        UserProfile target = WaterDbManager.getInstance().getDrinkTargetByDate(guide, today);
        assertTrue(target.isFemale());
        assertEquals(kg * 29.7, target.getWeightCapacity(), 0.01);
        assertEquals(kg, WaterDbManager.getInstance().getWeightRecord(guide, today).getWeight(), 0.01);
        // The weight unit is the one last picked in the guide, while the water unit remains ML.
        assertEquals("LBS", prefs.getWeightUnit());
        assertEquals("ML", prefs.getWaterUnit());
        // The first time schedule holds the window from wake-up to sleep; zero-padded formatting
        // lets a single string check all four fields.
        SleepSchedule window = (SleepSchedule) prefs.getTimeSchedules().getSchedules().get(0);
        assertEquals("08:01-21:00", String.format("%02d:%02d-%02d:%02d", window.getStartHour(),
                window.getStartMinute(), window.getEndHour(), window.getEndMinute()));

        MainActivity hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup().get();
        run(500);
        String shown = ((TextView) hub.findViewById(R.id.water_target)).getText().toString();
        // The hub rounds the goal instead of truncating it, and the check only needs the shown
        // text to contain the number.
        assertTrue(shown, shown.contains(String.valueOf(Math.round(kg * 29.7))));

        // Once the guide is finished, a new launch goes straight to the hub.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void backToTheGenderStepTurnsAWeightInPoundsBackIntoKilograms() throws Exception {
        GuideAnimatorActivity guide = femaleAtTheWeightStep(new Intent());
        // 60 kg shown as 132 lb, then back to the gender step and on again: kg, 60
        tapEdge(guide.findViewById(R.id.guide_ani_3_picker_unit), false);
        // Back is pressed while the picker shows 132 lb; going on again from the gender step
        // brings the weight step back in kilograms.
        guide.findViewById(R.id.guide_ani_3_back).performClick();
        run(500);
        guide.findViewById(R.id.guide_ani_2_btn).performClick();
        run(500);
        NumberPickerView weight = guide.findViewById(R.id.guide_ani_3_picker_num);
        // getValue is an index into the picker's displayed values, so this reads the row the user
        // sees.
        assertEquals("60", weight.getDisplayedValues()[weight.getValue()]);
        guide.findViewById(R.id.guide_ani_3_btn).performClick();
        run(500);
        guide.findViewById(R.id.guide_ani_4_skip).performClick();
        ((ExecutorService) ReflectionHelpers.getField(guide, "backgroundExecutor")).submit(() -> { }).get();
        // Skipping the wake-up step still leads to the weight being written; after the executor
        // drains, the stored weight is 60 kg, not a value taken from the pounds shown before.
        assertEquals(60, WaterDbManager.getInstance().getWeightRecord(guide, DateUtils.getCurrentDate()).getWeight(), 0.01);
    }
}
