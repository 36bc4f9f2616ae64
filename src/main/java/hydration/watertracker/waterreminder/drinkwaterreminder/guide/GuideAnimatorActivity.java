/*
 * Runs the first-launch setup guide as nine full-screen steps stacked in one layout. One step is
 * shown at a time, and paired exit and enter animations move between them. Steps two to five
 * collect gender, body weight with its unit, wake-up time and bedtime, while steps six to nine are
 * timed animations chained by handler messages and Lottie end callbacks. The click, back-press and
 * animation code share currentStep and the inputLocked flag, and each transition locks input for
 * 400 ms. saveWeight and saveReminderTime write the chosen values to settings and the database,
 * and the skip, back-press and restore paths all end in finishGuide, which opens MainActivity.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.airbnb.lottie.LottieAnimationView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.AppUtils;
import hydration.watertracker.waterreminder.core.PermissionUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.BaseActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.anim.AnimatorSetBuilder;
import hydration.watertracker.waterreminder.drinkwaterreminder.anim.AnimatorSetBuilder.AnimationPlayer;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.UsageTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.RestoreDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.ToastHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList2;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SleepSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.WeightRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.sync.SyncManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the click listener for every guide button, the restore dialog's listener and the
 * EasyPermissions callback, so all user input arrives through onClick, onRestore and the
 * permission methods below.
 */
public class GuideAnimatorActivity extends BaseActivity implements View.OnClickListener, RestoreDialog.RestoreListener, EasyPermissions.PermissionCallbacks {

  /**
   * bindViews binds step one's views and initAnimators builds its animators; each later step
   * follows the same pattern of a layout, its text, back and skip controls, and enter and exit
   * animators.
   */
  private RelativeLayout step1Layout;

  private LinearLayout step1TextLayout;

  private ImageView step1Image;

  private Button step1Button;

  private AnimationPlayer step1EnterAnimator;

  private AnimationPlayer step1ExitAnimator;

  private TextView step1SkipButton;

  private LinearLayout step2Layout;
  
  private LinearLayout step2TextLayout;

  private ImageView step2BackImage;

  private RadioButton maleRadio;
  
  private RadioButton femaleRadio;

  private Button step2Button;

  private TextView step2SkipView;

  private AnimationPlayer step2EnterAnimator;

  private AnimationPlayer step2ExitAnimator;

  /**
   * Fades in the female radio and the next button after the step two entrance has held both at
   * zero alpha, and is started with a delay of 80 after it.
   */
  private AnimationPlayer step2RadioAnimator;
  
  private LinearLayout step3Layout;
  
  private LinearLayout step3TextLayout;

  private ImageView step3BackImage;

  private Button step3Button;

  private TextView step3SkipView;
  
  private ImageView step3Image;
  
  private NumberPickerView step3NumberPicker;
  
  private NumberPickerView step3UnitPicker;
  
  private AnimationPlayer step3EnterAnimator;
  
  private AnimationPlayer step3ExitAnimator;
  
  /**
   * Puts both weight pickers back at a TranslationY of 0. Step three's exit lifts them by 30 dp,
   * and step3EnterAnimator only animates X and alpha, so without this they would come back raised.
   */
  private AnimationPlayer step3PickerAnimator;
  
  private LinearLayout step4Layout;
  
  private LinearLayout step4TextLayout;

  private ImageView step4BackImage;

  private Button step4Button;

  private TextView step4SkipView;
  
  private LottieAnimationView step4Lottie;

  private NumberPickerView step4HourPicker;

  private NumberPickerView step4DividerPicker;

  private NumberPickerView step4MinutePicker;
  
  private AnimationPlayer step4EnterAnimator;

  /**
   * Brings in the Lottie view and the three time pickers from 30 dp below, started with a delay of
   * 80 while step4EnterAnimator holds them at zero alpha.
   */
  private AnimationPlayer step4PickerAnimator;

  private AnimationPlayer step4ExitAnimator;
  
  private LinearLayout step5Layout;
  
  private LinearLayout step5TextLayout;

  private ImageView step5BackImage;

  private Button step5Button;

  private TextView step5SkipView;
  
  private LottieAnimationView step5Lottie;

  private NumberPickerView step5HourPicker;

  private NumberPickerView step5DividerPicker;

  private NumberPickerView step5MinutePicker;
  
  private AnimationPlayer step5EnterAnimator;
  
  private AnimationPlayer step5ExitAnimator;
  
  /**
   * Fades out step five's back arrow, skip label and button; it is used only on the way to step
   * six, and back presses from there no longer return to step five.
   */
  private AnimationPlayer step5ControlsAnimator;

  private LinearLayout step6Layout;
  
  private TextView step6TextView;
  
  private LottieAnimationView step6Lottie;
  
  /**
   * Holds the step six text and Lottie view at zero alpha until step6FadeInAnimator, started with
   * a delay of 80, reveals them.
   */
  private AnimationPlayer step6FadeOutAnimator;
  
  /**
   * Fades the step six text and Lottie view in, scaling the Lottie view up from half size; its end
   * in showStepSix starts the dot messages and the Lottie playback.
   */
  private AnimationPlayer step6FadeInAnimator;
  
  /**
   * Started by message 2 to fade the step six text out just before message 3 brings up step seven.
   */
  private AnimationPlayer step6HideAnimator;
  
  private LinearLayout step7Layout;
  
  private LinearLayout step7RollLayout;
  
  private LinearLayout step7TextLayout;
  
  private TextView step7SkipView;
  
  private LottieAnimationView step7Lottie;
  
  private TextView step7WeightCapacityView;
  
  private AnimationPlayer step7EnterAnimator;
  
  /**
   * Keeps step seven's skip label, text and roll layout at zero alpha while its Lottie view
   * starts, until step7EnterAnimator, started with a delay of 160, fades them in.
   */
  private AnimationPlayer step7ShowAnimator;
  
  private AnimationPlayer step7ExitAnimator;
  
  private LinearLayout step8Layout;
  
  private LinearLayout step8RollLayout;
  
  private TextView step8SkipView;
  
  private LottieAnimationView step8Lottie;
  
  private TextView step8TextView;
  
  /**
   * Fades in the roll layout while holding the Lottie view and text hidden; step8ShowAnimator then
   * reveals both, started with a delay of 160.
   */
  private AnimationPlayer step8EnterAnimator;
  
  private AnimationPlayer step8ShowAnimator;
  
  private AnimationPlayer step8ExitAnimator;
  
  private LinearLayout step9Layout;
  
  private LinearLayout step9RollLayout;
  
  private TextView step9SkipView;
  
  private LottieAnimationView step9Lottie;
  
  private TextView step9TextView;
  
  private Button step9Button;
  
  private AnimationPlayer step9EnterAnimator;
  
  private AnimationPlayer step9ShowAnimator;
  
  /**
   * Swaps step nine's roll layout for the finish button once the Lottie playback ends; the end of
   * this set is what makes the button clickable.
   */
  private AnimationPlayer step9ButtonAnimator;
  
  private AnimationPlayer step9ExitAnimator;

  /**
   * Created at the end of onCreate, so it stays null if onCreate returns early; onResume checks
   * for that case.
   */
  private SyncManager restoreHelper;

  /**
   * Set after the first pass through step two, so the gender-based starting weight is applied only
   * once and a later return keeps the user's pick.
   */
  private boolean weightInitialized;

  /**
   * previousBackPressTime and lastBackPressTime hold the last two back-press times in
   * milliseconds; handleBackPress compares their gap against 2000 ms.
   */
  private long previousBackPressTime;

  private long lastBackPressTime;

  /**
   * Counts presses that fall inside the 2000 ms window; reaching 2 ends the guide.
   */
  private int backPressCount;

  /**
   * Easing curve shared by every animator; onCreate builds it before initAnimators reads it.
   */
  private Interpolator animInterpolator;
  
  /**
   * Message codes that match the cases in messageHandler: 1 clears inputLocked, 2 fades out the
   * step six text, 3 brings up step seven, and 20 to 23 set zero to three trailing dots.
   */
  private final int msgDefault;
  
  /**
   * True from a lockInput call until its unlock message arrives 400 ms later. Forward buttons and
   * the goToStep methods ignore input while it is set; skip labels and step nine's buttons do not
   * check it.
   */
  private boolean inputLocked;
  
  private final int msgUnlock;
  
  private final int msgFadeText;
  
  private final int msgShowStepSeven;
  
  private final int msgDotsNone;
  
  private final int msgDotsOne;
  
  private final int msgDotsTwo;
  
  private final int msgDotsThree;
  
  /**
   * Weight currently chosen on step three, in the unit isKgUnit names; both picker listeners
   * update it.
   */
  private double selectedWeight;
  
  /**
   * Weight committed by step three's next button or by the gender default, and the value
   * saveWeight stores; savedKgUnit holds its unit.
   */
  private double savedWeight;

  private boolean isKgUnit;

  private boolean savedKgUnit;

  /**
   * Kept in a field so step two's next button can run the same lb-to-kg switch when it resets the
   * unit picker to kg.
   */
  private NumberPickerView.b unitChangeListener;
  
  /**
   * Read from the female radio on leaving step two; it feeds the water target in saveWeight and
   * calculateWeightCapacity.
   */
  private boolean isFemale;

  /**
   * Step on screen, 1 to 9, which onBackPressed dispatches on. It is set as soon as a step becomes
   * visible, before the previous step's exit has ended.
   */
  private int currentStep;
  
  /**
   * startHour to endMinute are the wake-up and bed times that saveReminderTime writes. They change
   * only when step four's or step five's button accepts the pickers, so until then the
   * constructor's 09:00 to 21:00 is saved, even though the wheels start at 07 and 22.
   */
  private int startHour;
  
  private int startMinute;
  
  private int endHour;
  
  private int endMinute;
  
  /**
   * Single worker thread for saveWeight, so saves run one at a time in the order they were queued.
   */
  private ExecutorService backgroundExecutor;
  
  /**
   * Created with no Looper argument in the constructor, so it is bound to the thread creating the
   * activity, the main thread, and its cases may touch views.
   */
  private Handler messageHandler;
  
  /**
   * Sets the defaults that exist before any input: a 65 kg male profile in kg and a 09:00 to 21:00
   * reminder window. initPreferences saves these at once, so a user who skips right away still has
   * a stored weight and schedule.
   */
  public GuideAnimatorActivity() {
    super();
    msgDefault = 1;
    inputLocked = false;
    msgUnlock = 1;
    msgFadeText = 2;
    msgShowStepSeven = 3;
    msgDotsNone = 20;
    msgDotsOne = 21;
    msgDotsTwo = 22;
    msgDotsThree = 23;
    selectedWeight = 65.0D;
    savedWeight = 65.0D;
    isKgUnit = true;
    savedKgUnit = true;
    isFemale = false;
    currentStep = 1;
    startHour = 9;
    startMinute = 0;
    endHour = 21;
    endMinute = 0;
    backgroundExecutor = Executors.newSingleThreadExecutor();
    messageHandler = new Handler() {
      @Override
      public void handleMessage(Message message)
      {
        // 20 to 23 animate the trailing dots of the step six text
        switch (message.what) {
          // Ends the lock that lockInput started.
          case 1:
              inputLocked = false;
              break;
          // Arrives 1600 ms after step six's fade-in ends; it fades the text, then hands over to
          // step seven 80 ms later.
          case 2:
              step6HideAnimator.start();
              messageHandler.sendEmptyMessageDelayed(3, 80);
              break;
          // Step seven appears and its Lottie view plays, while its text and controls fade in
          // after a delay of 160. The step seven Lottie end listener set in bindViews then leads
          // on to step eight.
          case 3:
              step7Layout.setVisibility(View.VISIBLE);
              currentStep = 7;
              step7ShowAnimator.start();
              step7Lottie.playAnimation();
              step7EnterAnimator.startDelayed(160);
              break;
          case 21:
              // Each variant adds exactly three characters after the text, dots padded with
              // spaces, so the string length stays the same while the dot count changes.
              step6TextView.setText(getString(R.string.guide_six_tv1) + ".  ");
              break;
          case 22:
              step6TextView.setText(getString(R.string.guide_six_tv1) + ".. ");
              break;
          case 23:
              step6TextView.setText(getString(R.string.guide_six_tv1) + "...");
              break;
          case 20:
              step6TextView.setText(getString(R.string.guide_six_tv1) + "   ");
              break;
          default:
              break;
        }

      }
    };
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide_animation);
    // When the base class sets contentFailed, setup stops here, and no views, animators or
    // restoreHelper are set.
    if (this.contentFailed) {
      return;
    }
    // A cubic Bezier ease with control points (0.4, 0) and (0.2, 1), reused by every animator
    // built next.
    this.animInterpolator = PathInterpolatorCompat.create(0.4F, 0.0F, 0.2F, 1.0F);
    // Views must be bound before initAnimators, because every animator targets a bound view.
    this.bindViews();
    this.initAnimators();
    // Only step one is visible at start; each later layout is made visible just before its
    // entrance runs.
    this.step1Layout.setVisibility(View.VISIBLE);
    this.currentStep = 1;
    this.step2Layout.setVisibility(View.GONE);
    this.step3Layout.setVisibility(View.GONE);
    this.step4Layout.setVisibility(View.GONE);
    this.step5Layout.setVisibility(View.GONE);
    this.step6Layout.setVisibility(View.GONE);
    this.step7Layout.setVisibility(View.GONE);
    this.step8Layout.setVisibility(View.GONE);
    this.step9Layout.setVisibility(View.GONE);
    this.step1EnterAnimator.start();
    // Ignores taps on step one until 400 ms after its entrance starts.
    this.lockInput();
    // Writes the default settings and then saves the initial weight and schedule before any input
    // arrives.
    this.initPreferences();
    this.setupRestoreHelper();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Finishes a Dropbox sign-in that the restore dialog started and that returns to this screen.
    if (this.restoreHelper != null) {
      // restoreHelper is still null here when onCreate stopped early on contentFailed.
      this.restoreHelper.getDropboxManager().checkAuthResult();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Each successful restore, whether local, Drive or Dropbox, ends the guide. The failure
   * callbacks do nothing, so the user stays on the guide.
   */
  private void setupRestoreHelper() {
    this.restoreHelper = new SyncManager(this);
    this.restoreHelper.setListener(new SyncManager.SyncListener() {
      @Override
      public void onLocalRestoreSucceed() {
        finishGuide();
      }

      @Override
      public void onLocalRestoreFailed() {
      }

      @Override
      public void onDriveRestoreSucceed() {
        finishGuide();
      }

      @Override
      public void onDriveRestoreFailed() {
      }

      @Override
      public void onDropboxRestoreSucceed() {
        finishGuide();
      }

      @Override
      public void onDropboxRestoreFailed() {
      }
    });
  }

  /**
   * Prepares settings for a fresh start: units follow the locale, no backup is pending,
   * StartVersion records the running version code, the named feature flags and custom cups are
   * cleared, and reminders are switched on with sound. It then saves the default schedule and
   * weight, so both exist even if the guide is left at once.
   */
  private void initPreferences() {
    this.settings.initUnitsByLocale();
    this.settings.setBackupPending(false);
    this.settings.setInt("StartVersion", AppUtils.getVersionCode(this));
    this.settings.setBoolean("feature_new_cups", false);
    this.settings.setBoolean("ShowWaterWeek", false);
    this.settings.setCustomCupsAdded(false);
    this.settings.setReminderEnabled(true);
    this.settings.setReminderSound(true);
    this.saveReminderTime();
    this.saveWeight();
  }

  /**
   * Looks up every step's views, sends their clicks to onClick, loads each Lottie view with its
   * JSON asset and image folder, and sets up the pickers. The three Lottie end listeners at the
   * bottom move from step seven to eight to nine with no user input.
   */
  private void bindViews() {
    this.step1Layout = (RelativeLayout)this.findViewById(R.id.guide_ani_1_rel);
    this.step1TextLayout = (LinearLayout)this.findViewById(R.id.guide_ani_1_tv);
    this.step1Image = (ImageView)this.findViewById(R.id.guide_ani_1_img);
    this.step1Button = (Button)this.findViewById(R.id.guide_ani_1_btn);
    this.step1SkipButton = (TextView)this.findViewById(R.id.guide_ani_1_btn2);
    this.step1Button.setOnClickListener(this);
    this.step1SkipButton.setOnClickListener(this);
    this.step2Layout = (LinearLayout)this.findViewById(R.id.guide_ani_2_rel);
    this.step2TextLayout = (LinearLayout)this.findViewById(R.id.guide_ani_2_tv);
    this.maleRadio = (RadioButton)this.findViewById(R.id.guide_ani_2_rdb_male);
    this.maleRadio.setOnClickListener(this);
    this.femaleRadio = (RadioButton)this.findViewById(R.id.guide_ani_2_rdb_female);
    this.femaleRadio.setOnClickListener(this);
    this.step2Button = (Button)this.findViewById(R.id.guide_ani_2_btn);
    this.step2Button.setOnClickListener(this);
    this.step2BackImage = (ImageView)this.findViewById(R.id.guide_ani_2_back);
    this.step2BackImage.setOnClickListener(this);
    this.step2SkipView = (TextView)this.findViewById(R.id.guide_ani_2_skip);
    this.step2SkipView.setOnClickListener(this);
    this.step3Layout = (LinearLayout)this.findViewById(R.id.guide_ani_3_rel);
    this.step3TextLayout = (LinearLayout)this.findViewById(R.id.guide_ani_3_tv);
    this.step3Button = (Button)this.findViewById(R.id.guide_ani_3_btn);
    this.step3Button.setOnClickListener(this);
    this.step3BackImage = (ImageView)this.findViewById(R.id.guide_ani_3_back);
    this.step3BackImage.setOnClickListener(this);
    this.step3SkipView = (TextView)this.findViewById(R.id.guide_ani_3_skip);
    this.step3SkipView.setOnClickListener(this);
    this.step3Image = (ImageView)this.findViewById(R.id.guide_ani_3_img);
    this.step3NumberPicker = (NumberPickerView)this.findViewById(R.id.guide_ani_3_picker_num);
    this.step3UnitPicker = (NumberPickerView)this.findViewById(R.id.guide_ani_3_picker_unit);
    // Builds the kg and lb lists and unitChangeListener; this must happen before step two's button
    // calls that listener.
    this.setupWeightPickers(this.step3NumberPicker, this.step3UnitPicker);
    this.step4Layout = (LinearLayout)this.findViewById(R.id.guide_ani_4_rel);
    this.step4TextLayout = (LinearLayout)this.findViewById(R.id.guide_ani_4_tv);
    this.step4Button = (Button)this.findViewById(R.id.guide_ani_4_btn);
    this.step4Button.setOnClickListener(this);
    this.step4BackImage = (ImageView)this.findViewById(R.id.guide_ani_4_back);
    this.step4BackImage.setOnClickListener(this);
    this.step4SkipView = (TextView)this.findViewById(R.id.guide_ani_4_skip);
    this.step4SkipView.setOnClickListener(this);
    this.step4Lottie = (LottieAnimationView)this.findViewById(R.id.guide_ani_4_lottie);
    this.step4Lottie.setImageAssetsFolder("images");
    this.step4Lottie.setAnimation("teeth_new.json");
    this.step4HourPicker = (NumberPickerView)this.findViewById(R.id.guide_ani_4_picker_hour);
    this.step4DividerPicker = (NumberPickerView)this.findViewById(R.id.guide_ani_4_picker_div);
    this.step4MinutePicker = (NumberPickerView)this.findViewById(R.id.guide_ani_4_picker_min);
    // true starts the hour wheel at 07 for waking, and false at 22 for bedtime.
    this.setupTimePickers(this.step4HourPicker, this.step4MinutePicker, this.step4DividerPicker, true);
    this.step5Layout = (LinearLayout)this.findViewById(R.id.guide_ani_5_rel);
    this.step5TextLayout = (LinearLayout)this.findViewById(R.id.guide_ani_5_tv);
    this.step5Button = (Button)this.findViewById(R.id.guide_ani_5_btn);
    this.step5Button.setOnClickListener(this);
    this.step5BackImage = (ImageView)this.findViewById(R.id.guide_ani_5_back);
    this.step5BackImage.setOnClickListener(this);
    this.step5SkipView = (TextView)this.findViewById(R.id.guide_ani_5_skip);
    this.step5SkipView.setOnClickListener(this);
    this.step5Lottie = (LottieAnimationView)this.findViewById(R.id.guide_ani_5_lottie);
    this.step5Lottie.setImageAssetsFolder("images");
    this.step5Lottie.setAnimation("sleep_new.json");
    this.step5HourPicker = (NumberPickerView)this.findViewById(R.id.guide_ani_5_picker_hour);
    this.step5DividerPicker = (NumberPickerView)this.findViewById(R.id.guide_ani_5_picker_div);
    this.step5MinutePicker = (NumberPickerView)this.findViewById(R.id.guide_ani_5_picker_min);
    this.setupTimePickers(this.step5HourPicker, this.step5MinutePicker, this.step5DividerPicker, false);
    this.step6Layout = (LinearLayout)this.findViewById(R.id.guide_ani_6_rel);
    this.step6TextView = (TextView)this.findViewById(R.id.guide_ani_6_tv);
    // Starts with three spaces, the same length the dot animation keeps.
    this.step6TextView.setText(getString(R.string.guide_six_tv1) + "   ");
    this.step6Lottie = (LottieAnimationView)this.findViewById(R.id.guide_ani_6_lottie);
    this.step7Layout = (LinearLayout)this.findViewById(R.id.guide_ani_7_rel);
    this.step7SkipView = (TextView)this.findViewById(R.id.guide_ani_7_skip);
    this.step7SkipView.setOnClickListener(this);
    this.step7TextLayout = (LinearLayout)this.findViewById(R.id.guide_ani_7_tv);
    this.step7WeightCapacityView = (TextView)this.findViewById(R.id.guide_ani_7_tv_weightCapacity);
    this.step7RollLayout = (LinearLayout)this.findViewById(R.id.guide_ani_7_roll);
    this.step7Lottie = (LottieAnimationView)this.findViewById(R.id.guide_ani_7_lottie);
    this.step7Lottie.setImageAssetsFolder("images");
    this.step7Lottie.setAnimation("water_new.json");
    this.step8Layout = (LinearLayout)this.findViewById(R.id.guide_ani_8_rel);
    this.step8SkipView = (TextView)this.findViewById(R.id.guide_ani_8_skip);
    this.step8SkipView.setOnClickListener(this);
    this.step8TextView = (TextView)this.findViewById(R.id.guide_ani_8_tv);
    this.step8RollLayout = (LinearLayout)this.findViewById(R.id.guide_ani_8_roll);
    this.step8Lottie = (LottieAnimationView)this.findViewById(R.id.guide_ani_8_lottie);
    this.step8Lottie.setImageAssetsFolder("images");
    this.step8Lottie.setAnimation("bell_new.json");
    this.step9Layout = (LinearLayout)this.findViewById(R.id.guide_ani_9_rel);
    this.step9SkipView = (TextView)this.findViewById(R.id.guide_ani_9_skip);
    this.step9SkipView.setOnClickListener(this);
    this.step9TextView = (TextView)this.findViewById(R.id.guide_ani_9_tv);
    this.step9RollLayout = (LinearLayout)this.findViewById(R.id.guide_ani_9_roll);
    this.step9Lottie = (LottieAnimationView)this.findViewById(R.id.guide_ani_9_lottie);
    this.step9Lottie.setImageAssetsFolder("images");
    this.step9Lottie.setAnimation("chart_new.json");
    this.step9Button = (Button)this.findViewById(R.id.guide_ani_9_btn);
    this.step9Button.setOnClickListener(this);
    // The finish button starts unclickable while it is invisible, and becomes clickable only when
    // step9ButtonAnimator has finished fading it in.
    this.step9Button.setClickable(false);

    // When the step seven Lottie finishes, step seven fades and shrinks out and is hidden once
    // that ends. Step eight appears at the same time, and its text follows after a delay of 160.
    this.step7Lottie.addAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        GuideAnimatorActivity.this.step7ExitAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            GuideAnimatorActivity.this.step7Layout.setVisibility(View.GONE);
          }
        }).start();
        GuideAnimatorActivity.this.step8Layout.setVisibility(View.VISIBLE);
        GuideAnimatorActivity.this.currentStep = 8;
        GuideAnimatorActivity.this.step8EnterAnimator.start();
        GuideAnimatorActivity.this.step8Lottie.playAnimation();
        GuideAnimatorActivity.this.step8ShowAnimator.startDelayed(160L);
      }
    });

    // The same hand-off, from step eight to step nine.
    this.step8Lottie.addAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        GuideAnimatorActivity.this.step8ExitAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            GuideAnimatorActivity.this.step8Layout.setVisibility(View.GONE);
          }
        }).start();
        GuideAnimatorActivity.this.step9Layout.setVisibility(View.VISIBLE);
        GuideAnimatorActivity.this.currentStep = 9;
        GuideAnimatorActivity.this.step9EnterAnimator.start();
        GuideAnimatorActivity.this.step9Lottie.playAnimation();
        GuideAnimatorActivity.this.step9ShowAnimator.startDelayed(160L);
      }
    });

    // After step nine's Lottie playback, the roll layout gives way to the finish button, which
    // becomes clickable when that fade ends.
    this.step9Lottie.addAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        GuideAnimatorActivity.this.step9ButtonAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            GuideAnimatorActivity.this.step9Button.setClickable(true);
          }
        }).start();
      }
    });
  }

  /**
   * Builds every step's animator set once from the views bound in bindViews. Each entry passes a
   * view, a property name, the shared interpolator, two timing values and the from and to values,
   * with offsets given in dp and turned into pixels by DisplayUtils.dpToPx. Enter sets mostly
   * slide a view from an offset back to 0 while raising alpha from 0 to 1, and exit sets do the
   * reverse. Entries that run alpha from 0 to 0 keep a view hidden until a later, delayed animator
   * reveals it.
   */
  private void initAnimators() {
    this.step1EnterAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step1Image, "TranslationX", this.animInterpolator, 0, 320, new float[] {DisplayUtils.dpToPx(this, 123.0F), 0.0F}).with(this.step1TextLayout, "TranslationX", this.animInterpolator, 0, 320, new float[] {-DisplayUtils.dpToPx(this, 91.0F), 0.0F}).with(this.step1TextLayout, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F}).with(this.step1Button, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F}).with(this.step1Button, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F});
    this.step1ExitAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step1Image, "TranslationX", this.animInterpolator, 0, 240, new float[] {0.0F, DisplayUtils.dpToPx(this, 123.0F)}).with(this.step1TextLayout, "TranslationX", this.animInterpolator, 0, 240, new float[] {0.0F, -DisplayUtils.dpToPx(this, 91.0F)}).with(this.step1TextLayout, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 0.0F}).with(this.step1Button, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 0.0F}).with(this.step1Button, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 0.0F});
    // femaleRadio and step2Button are held at zero alpha here, and step2RadioAnimator fades them
    // in afterwards.
    this.step2EnterAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step2BackImage, "TranslationX", this.animInterpolator, 0, 160, new float[] {-DisplayUtils.dpToPx(this, 49.0F), 0.0F}).with(this.step2BackImage, "Alpha", this.animInterpolator, 0, 160, new float[]{0.0F, 1.0F}).with(this.step2SkipView, "TranslationX", this.animInterpolator, 0, 160, new float[] {DisplayUtils.dpToPx(this, 49.0F), 0.0F}).with(this.step2SkipView, "Alpha", this.animInterpolator, 0, 160, new float[] {0.0F, 1.0F}).with(this.step2TextLayout, "TranslationX", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 141.0F), 0.0F}).with(this.step2TextLayout, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.maleRadio, "TranslationX", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 162.0F), 0.0F}).with(this.maleRadio, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.femaleRadio, "Alpha", this.animInterpolator, 0, 80, new float[] {0.0F, 0.0F}).with(this.step2Button, "Alpha", this.animInterpolator, 0, 80, new float[] {0.0F, 0.0F});
    this.step2RadioAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.femaleRadio, "TranslationX", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 162.0F), 0.0F}).with(this.femaleRadio, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.step2Button, "Alpha", this.animInterpolator, 0, 160, new float[] {0.0F, 1.0F});
    this.step2ExitAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step2TextLayout, "TranslationX", this.animInterpolator, 0, 240, new float[] {0.0F, -DisplayUtils.dpToPx(this, 141.0F)}).with(this.step2TextLayout, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 0.0F}).with(this.maleRadio, "TranslationX", this.animInterpolator, 0, 160, new float[] {0.0F, -DisplayUtils.dpToPx(this, 70.0F)}).with(this.maleRadio, "Alpha", this.animInterpolator, 0, 160, new float[] {1.0F, 0.0F}).with(this.femaleRadio, "TranslationX", this.animInterpolator, 0, 160, new float[] {0.0F, -DisplayUtils.dpToPx(this, 70.0F)}).with(this.femaleRadio, "Alpha", this.animInterpolator, 0, 160, new float[] {1.0F, 0.0F});
    this.step3EnterAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step3Image, "TranslationX", this.animInterpolator, 0, 240, new float[] {-DisplayUtils.dpToPx(this, 97.0F), 0.0F}).with(this.step3Image, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 1.0F}).with(this.step3TextLayout, "TranslationX", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 141.0F), 0.0F}).with(this.step3TextLayout, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.step3NumberPicker, "TranslationX", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 50.0F), 0.0F}).with(this.step3NumberPicker, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.step3UnitPicker, "TranslationX", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 50.0F), 0.0F}).with(this.step3UnitPicker, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F});
    this.step3ExitAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step3TextLayout, "TranslationX", this.animInterpolator, 0, 240, new float[] {0.0F, -DisplayUtils.dpToPx(this, 141.0F)}).with(this.step3TextLayout, "Alpha", this.animInterpolator, 0,	240, new float[] {1.0F, 0.0F}).with(this.step3Image, "TranslationX", this.animInterpolator, 0, 320, new float[] {0.0F, -DisplayUtils.dpToPx(this, 162.0F)}).with(this.step3Image, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step3NumberPicker, "TranslationY", this.animInterpolator, 0, 320, new float[] {0.0F, -DisplayUtils.dpToPx(this, 30.0F)}).with(this.step3NumberPicker, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step3UnitPicker, "TranslationY", this.animInterpolator, 0, 320, new float[] {0.0F, -DisplayUtils.dpToPx(this, 30.0F)}).with(this.step3UnitPicker, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F});
    this.step3PickerAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step3NumberPicker, "TranslationY", this.animInterpolator, 0, 1, new float[] {0.0F, 0.0F}).with(this.step3UnitPicker, "TranslationY", this.animInterpolator, 0, 1, new float[] {0.0F, 0.0F});
    this.step4EnterAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step4TextLayout, "TranslationX", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 141.0F), 0.0F}).with(this.step4TextLayout, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.step4Lottie, "Alpha", this.animInterpolator, 0, 80, new float[] {0.0F, 0.0F}).with(this.step4HourPicker, "Alpha", this.animInterpolator, 0, 80, new float[] {0.0F, 0.0F}).with(this.step4MinutePicker, "Alpha", this.animInterpolator, 0, 80, new float[] {0.0F, 0.0F}).with(this.step4DividerPicker, "Alpha", this.animInterpolator, 0, 80, new float[] {0.0F, 0.0F});
    this.step4PickerAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step4Lottie, "TranslationX", this.animInterpolator, 0, 320, new float[] {DisplayUtils.dpToPx(this, 57.0F), 0.0F}).with(this.step4Lottie, "Alpha", this.animInterpolator, 0,	320, new float[] {0.0F, 1.0F}).with(this.step4HourPicker, "TranslationY", this.animInterpolator, 0, 320, new float[] {DisplayUtils.dpToPx(this, 30.0F), 0.0F}).with(this.step4HourPicker, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F}).with(this.step4MinutePicker, "TranslationY", this.animInterpolator, 0, 320, new float[] {DisplayUtils.dpToPx(this, 30.0F), 0.0F}).with(this.step4MinutePicker, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F}).with(this.step4DividerPicker, "TranslationY", this.animInterpolator, 0, 320, new float[] {DisplayUtils.dpToPx(this, 30.0F), 0.0F}).with(this.step4DividerPicker, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F});
    this.step4ExitAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step4TextLayout, "TranslationX", this.animInterpolator, 0, 240, new float[] {0.0F, -DisplayUtils.dpToPx(this, 141.0F)}).with(this.step4TextLayout, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 0.0F}).with(this.step4Lottie, "TranslationX", this.animInterpolator, 0, 320, new float[] {0.0F, -DisplayUtils.dpToPx(this, 30.0F)}).with(this.step4Lottie, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step4HourPicker, "TranslationY", this.animInterpolator, 0, 320, new float[] {0.0F, -DisplayUtils.dpToPx(this, 30.0F)}).with(this.step4HourPicker, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step4MinutePicker, "TranslationY", this.animInterpolator, 0, 320, new float[] {0.0F, -DisplayUtils.dpToPx(this, 30.0F)}).with(this.step4MinutePicker, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step4DividerPicker, "TranslationY", this.animInterpolator, 0, 320, new float[] {0.0F, -DisplayUtils.dpToPx(this, 30.0F)}).with(this.step4DividerPicker, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F});
    this.step5EnterAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step5TextLayout, "TranslationX", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 141.0F), 0.0F}).with(this.step5TextLayout, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.step5Lottie, "TranslationX", this.animInterpolator, 0, 400, new float[] {DisplayUtils.dpToPx(this, 30.0F), 0.0F}).with(this.step5Lottie, "Alpha", this.animInterpolator, 0, 400, new float[] {0.0F, 1.0F}).with(this.step5HourPicker, "TranslationY", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 30.0F), 0.0F}).with(this.step5HourPicker, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.step5MinutePicker, "TranslationY", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 30.0F), 0.0F}).with(this.step5MinutePicker, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.step5DividerPicker, "TranslationY", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 30.0F), 0.0F}).with(this.step5DividerPicker, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F});
    this.step5ExitAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step5TextLayout, "TranslationX", this.animInterpolator, 0, 240, new float[] {0.0F, -DisplayUtils.dpToPx(this, 151.0F)}).with(this.step5TextLayout, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 0.0F}).with(this.step5Lottie, "TranslationX", this.animInterpolator, 0, 320, new float[] {0.0F, -DisplayUtils.dpToPx(this, 30.0F)}).with(this.step5Lottie, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step5HourPicker, "TranslationY", this.animInterpolator, 0, 320, new float[] {0.0F, -DisplayUtils.dpToPx(this, 30.0F)}).with(this.step5HourPicker, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step5MinutePicker, "TranslationY", this.animInterpolator, 0, 320, new float[] {0.0F, -DisplayUtils.dpToPx(this, 30.0F)}).with(this.step5MinutePicker, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step5DividerPicker, "TranslationY", this.animInterpolator, 0, 320, new float[] {0.0F, -DisplayUtils.dpToPx(this, 30.0F)}).with(this.step5DividerPicker, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F});
    this.step5ControlsAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step5BackImage, "TranslationX", this.animInterpolator, 0, 160, new float[] {0.0F, -DisplayUtils.dpToPx(this, 49.0F)}).with(this.step5BackImage, "Alpha", this.animInterpolator, 0, 160, new float[] {1.0F, 0.0F}).with(this.step5SkipView, "TranslationX", this.animInterpolator, 0, 160, new float[] {0.0F, -DisplayUtils.dpToPx(this, 49.0F)}).with(this.step5SkipView, "Alpha", this.animInterpolator, 0, 160, new float[] {1.0F, 0.0F}).with(this.step5Button, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 0.0F});
    this.step6FadeOutAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step6TextView, "Alpha", this.animInterpolator, 0, 80, new float[] {0.0F, 0.0F}).with(this.step6Lottie, "Alpha", this.animInterpolator, 0, 80, new float[] {0.0F, 0.0F});
    this.step6FadeInAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step6TextView, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.step6Lottie, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.step6Lottie, "ScaleX", this.animInterpolator, 0, 240, new float[] {0.5F, 1.0F}).with(this.step6Lottie, "ScaleY", this.animInterpolator, 0, 240, new float[] {0.5F, 1.0F});
    this.step6HideAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step6TextView, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 0.0F});
    this.step7ShowAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step7SkipView, "Alpha", this.animInterpolator, 0, 160, new float[] {0.0F, 0.0F}).with(this.step7TextLayout, "Alpha", this.animInterpolator, 0, 160, new float[] {0.0F, 0.0F}).with(this.step7RollLayout, "Alpha", this.animInterpolator, 0, 160, new float[] {0.0F, 0.0F});
    this.step7EnterAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step7SkipView, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F}).with(this.step7SkipView, "TranslationX", this.animInterpolator, 0, 240, new float[] {DisplayUtils.dpToPx(this, 49.0F), 0.0F}).with(this.step7TextLayout, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F}).with(this.step7RollLayout, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F});
    this.step7ExitAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step7TextLayout, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step7Lottie, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step7Lottie, "ScaleX", this.animInterpolator, 0, 320, new float[] {1.0F, 0.5F}).with(this.step7Lottie, "ScaleY", this.animInterpolator, 0, 320, new float[] {1.0F, 0.5F}).with(this.step7RollLayout, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F});
    this.step8EnterAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step8Lottie, "Alpha", this.animInterpolator, 0, 160, new float[] {0.0F, 0.0F}).with(this.step8TextView, "Alpha", this.animInterpolator, 0, 160, new float[] {0.0F, 0.0F}).with(this.step8RollLayout, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F});
    this.step8ShowAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step8TextView, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F}).with(this.step8Lottie, "Alpha", this.animInterpolator, 0, 10, new float[] {0.0F, 1.0F});
    this.step8ExitAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step8TextView, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step8Lottie, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step8Lottie, "ScaleX", this.animInterpolator, 0, 320, new float[] {1.0F, 0.5F}).with(this.step8Lottie, "ScaleY", this.animInterpolator, 0, 320, new float[] {1.0F, 0.5F}).with(this.step8RollLayout, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F});
    this.step9EnterAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step9Lottie, "Alpha", this.animInterpolator, 0, 160, new float[] {0.0F, 0.0F}).with(this.step9TextView, "Alpha", this.animInterpolator, 0, 160, new float[] {0.0F, 0.0F}).with(this.step9Button, "Alpha", this.animInterpolator, 0, 160, new float[] {0.0F, 0.0F}).with(this.step9RollLayout, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F});
    this.step9ShowAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step9TextView, "Alpha", this.animInterpolator, 0, 320, new float[] {0.0F, 1.0F}).with(this.step9Lottie, "Alpha", this.animInterpolator, 0, 10, new float[] {0.0F, 1.0F});
    this.step9ButtonAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step9RollLayout, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 0.0F}).with(this.step9Button, "Alpha", this.animInterpolator, 0, 240, new float[] {0.0F, 1.0F});
    this.step9ExitAnimator = AnimatorSetBuilder.create(this.animInterpolator).play(this.step9TextView, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 0.0F}).with(this.step9Lottie, "Alpha", this.animInterpolator, 0, 320, new float[] {1.0F, 0.0F}).with(this.step9Lottie, "ScaleX", this.animInterpolator, 0, 320, new float[] {1.0F, 0.5F}).with(this.step9Lottie, "ScaleY", this.animInterpolator, 0, 320, new float[] {1.0F, 0.5F}).with(this.step9Button, "Alpha", this.animInterpolator, 0, 240, new float[] {1.0F, 0.0F}).with(this.step9SkipView, "Alpha", this.animInterpolator, 0,	160, new float[] {0.0F, 1.0F}).with(this.step9SkipView, "TranslationX", this.animInterpolator, 0, 160, new float[] {0.0F, DisplayUtils.dpToPx(this, 49.0F)});
  }

  /**
   * Handles every guide button by view id. A forward button ignores taps while inputLocked is set,
   * then locks input and starts the current step's exit, whose end hides that layout. It then
   * shows the next layout, sets currentStep and starts the next entrance, so both steps are on
   * screen during the hand-off. Back arrows defer to the goToStep methods, which check the lock
   * themselves, and skip labels act at once.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.guide_ani_1_btn:
          if (GuideAnimatorActivity.this.inputLocked) {
            break;
          }
          GuideAnimatorActivity.this.lockInput();
          this.step1ExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
              GuideAnimatorActivity.this.step1Layout.setVisibility(View.GONE);
            }
          }).start();
          GuideAnimatorActivity.this.step2Layout.setVisibility(View.VISIBLE);
          GuideAnimatorActivity.this.currentStep = 2;
          this.step2RadioAnimator.startDelayed(80);
          this.step2EnterAnimator.start();
          break;
      // Step one's second button opens the restore dialog instead of leaving.
      case R.id.guide_ani_1_btn2:
          if (GuideAnimatorActivity.this.inputLocked) {
            break;
          }
          GuideAnimatorActivity.this.showRestoreDialog();
          break;
      case R.id.guide_ani_2_back:
          GuideAnimatorActivity.this.goToStepOne();
          break;
      case R.id.guide_ani_2_btn:
          if (GuideAnimatorActivity.this.inputLocked) {
            break;
          }
          GuideAnimatorActivity.this.lockInput();
          // If neither radio is checked, the profile counts as male.
          GuideAnimatorActivity.this.isFemale = GuideAnimatorActivity.this.femaleRadio.isChecked();
          GuideAnimatorActivity.this.step2ExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
              GuideAnimatorActivity.this.step2Layout.setVisibility(View.GONE);
            }
          }).start();
          // On the first pass only, a gender-based start weight is chosen. The picker value is an
          // index into a list that starts at 5, so index 55 shows 60 and index 60 shows 65,
          // matching selectedWeight and savedWeight.
          if (!GuideAnimatorActivity.this.weightInitialized) {
            if (GuideAnimatorActivity.this.isFemale) {
              GuideAnimatorActivity.this.step3NumberPicker.setValue(55);
              GuideAnimatorActivity.this.selectedWeight = 60;
              GuideAnimatorActivity.this.savedWeight = 60;
            }
            else {
              GuideAnimatorActivity.this.step3NumberPicker.setValue(60);
              GuideAnimatorActivity.this.selectedWeight = 65;
              GuideAnimatorActivity.this.savedWeight = 65;
            }
            GuideAnimatorActivity.this.weightInitialized = true;
          }
          // Each arrival from step two resets the unit to kg. A weight shown in lb is switched back
          // to kg first, as the unit picker does, so the list and the weight follow the unit.
          if (!GuideAnimatorActivity.this.isKgUnit) {
            GuideAnimatorActivity.this.unitChangeListener.a(GuideAnimatorActivity.this.step3UnitPicker, 1, 0);
          }
          GuideAnimatorActivity.this.step3UnitPicker.setValue(0);
          GuideAnimatorActivity.this.isKgUnit = true;
          GuideAnimatorActivity.this.step3Layout.setVisibility(View.VISIBLE);
          GuideAnimatorActivity.this.currentStep = 3;
          GuideAnimatorActivity.this.step3EnterAnimator.start();
          break;
      // A skip stores savedWeight and the schedule fields as they stand, which may still be the
      // defaults, and then leaves.
      case R.id.guide_ani_2_skip:
          GuideAnimatorActivity.this.saveWeight();
          GuideAnimatorActivity.this.saveReminderTime();
          GuideAnimatorActivity.this.finishGuide();
          break;
      case R.id.guide_ani_3_back:
          GuideAnimatorActivity.this.goToStepTwo();
          break;
      case R.id.guide_ani_3_btn:
          if (GuideAnimatorActivity.this.inputLocked) {
            break;
          }
          GuideAnimatorActivity.this.lockInput();
          // Commits the pick, because saveWeight stores only savedWeight and savedKgUnit.
          GuideAnimatorActivity.this.savedWeight = GuideAnimatorActivity.this.selectedWeight;
          GuideAnimatorActivity.this.savedKgUnit = GuideAnimatorActivity.this.isKgUnit;
          this.step3ExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
              super.onAnimationEnd(animator);
              GuideAnimatorActivity.this.step3Layout.setVisibility(View.GONE);
              // Puts the pickers back at Y 0 after the exit lifted them, and restores
              // guide_ani_3_img1, which the weight listener replaces with img2 on any scroll.
              GuideAnimatorActivity.this.step3PickerAnimator.start();
              GuideAnimatorActivity.this.step3Image.setImageResource(R.drawable.guide_ani_3_img1);
            }
          }).start();
          GuideAnimatorActivity.this.step4Layout.setVisibility(View.VISIBLE);
          GuideAnimatorActivity.this.currentStep = 4;
          this.step4PickerAnimator.startDelayed(80);
          this.step4EnterAnimator.start();
          this.step4Lottie.playAnimation();
          break;
      case R.id.guide_ani_3_skip:
          GuideAnimatorActivity.this.saveWeight();
          GuideAnimatorActivity.this.saveReminderTime();
          GuideAnimatorActivity.this.finishGuide();
          break;
      case R.id.guide_ani_4_back:
          GuideAnimatorActivity.this.goToStepThree();
          break;
      case R.id.guide_ani_4_btn:
          if (GuideAnimatorActivity.this.inputLocked) {
            break;
          }
          GuideAnimatorActivity.this.lockInput();
          // Only this button commits the wake-up time; scrolling the wheels alone changes nothing
          // that is saved.
          GuideAnimatorActivity.this.startHour = GuideAnimatorActivity.this.step4HourPicker.getValue();
          GuideAnimatorActivity.this.startMinute = GuideAnimatorActivity.this.step4MinutePicker.getValue();
          this.step4ExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
              GuideAnimatorActivity.this.step4Layout.setVisibility(View.GONE);
            }
          }).start();
          GuideAnimatorActivity.this.step5Layout.setVisibility(View.VISIBLE);
          GuideAnimatorActivity.this.currentStep = 5;
          GuideAnimatorActivity.this.step5EnterAnimator.start();
          GuideAnimatorActivity.this.step5Lottie.playAnimation();
          break;
      case R.id.guide_ani_4_skip:
          GuideAnimatorActivity.this.saveWeight();
          GuideAnimatorActivity.this.saveReminderTime();
          GuideAnimatorActivity.this.finishGuide();
          break;
      case R.id.guide_ani_5_back:
          GuideAnimatorActivity.this.goToStepFour();
          break;
      case R.id.guide_ani_5_btn:
          if (GuideAnimatorActivity.this.inputLocked) {
            break;
          }
          // The window is refused when wake-up falls after bedtime or both times share an hour,
          // for example 23:00 to 22:00 or 07:00 to 07:45. The dialog's OK accepts such a window
          // anyway.
          if (GuideAnimatorActivity.this.isStartAfterEnd(GuideAnimatorActivity.this.step4HourPicker.getValue(), GuideAnimatorActivity.this.step4MinutePicker.getValue(), GuideAnimatorActivity.this.step5HourPicker.getValue(), GuideAnimatorActivity.this.step5MinutePicker.getValue()) || GuideAnimatorActivity.this.step4HourPicker.getValue() == GuideAnimatorActivity.this.step5HourPicker.getValue()) {
            GuideAnimatorActivity.this.showSleepConflictDialog();
            break;
          }
          GuideAnimatorActivity.this.endHour = GuideAnimatorActivity.this.step5HourPicker.getValue();
          GuideAnimatorActivity.this.endMinute = GuideAnimatorActivity.this.step5MinutePicker.getValue();
          this.showStepSix();
          break;
      case R.id.guide_ani_5_skip:
          GuideAnimatorActivity.this.saveWeight();
          GuideAnimatorActivity.this.saveReminderTime();
          GuideAnimatorActivity.this.finishGuide();
          break;
      // Steps seven to nine leave straight away, because showStepSix already saved the weight and
      // schedule.
      case R.id.guide_ani_7_skip:
          GuideAnimatorActivity.this.finishGuide();
          break;
      case R.id.guide_ani_8_skip:
          GuideAnimatorActivity.this.finishGuide();
          break;
      case R.id.guide_ani_9_btn:
          GuideAnimatorActivity.this.finishGuide();
          break;
      case R.id.guide_ani_9_skip:
          GuideAnimatorActivity.this.finishGuide();
          break;
      default:
          break;
    }
  }

  /**
   * Leaves step five for the timed part of the guide. It saves the schedule and weight, writes the
   * computed daily water target into step seven's text, runs step five's exit, fades its controls
   * and shows step six. After a delay of 80 the fade-in runs, and when it ends the dots cycle in
   * 120 ms steps, the Lottie view plays, and message 2 at 1600 ms hands over to step seven.
   */
  private void showStepSix() {
    // Both step five's button and the conflict dialog's OK reach here, so both paths lock and save
    // in the same way.
    GuideAnimatorActivity.this.lockInput();
    GuideAnimatorActivity.this.saveReminderTime();
    GuideAnimatorActivity.this.saveWeight();
    // Uses the live selection, which equals the saved weight by now because step three's button
    // copied it.
    GuideAnimatorActivity.this.step7WeightCapacityView.setText(String.valueOf(GuideAnimatorActivity.this.calculateWeightCapacity()));
    GuideAnimatorActivity.this.step5ExitAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        GuideAnimatorActivity.this.step5Layout.setVisibility(View.GONE);
      }
    }).start();
    GuideAnimatorActivity.this.step5ControlsAnimator.start();
    GuideAnimatorActivity.this.step6Layout.setVisibility(View.VISIBLE);
    GuideAnimatorActivity.this.currentStep = 6;
    GuideAnimatorActivity.this.step6FadeOutAnimator.start();
    GuideAnimatorActivity.this.step6FadeInAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        // The dots go 1, 2, 3, none, 1, 2, 3 at 120 ms intervals and finish on three dots at 840
        // ms.
        messageHandler.sendEmptyMessageDelayed(21, 120L);
        messageHandler.sendEmptyMessageDelayed(22, 240L);
        messageHandler.sendEmptyMessageDelayed(23, 360L);
        messageHandler.sendEmptyMessageDelayed(20, 480L);
        messageHandler.sendEmptyMessageDelayed(21, 600L);
        messageHandler.sendEmptyMessageDelayed(22, 720L);
        messageHandler.sendEmptyMessageDelayed(23, 840L);
        step6Lottie.playAnimation();
        // Message 2 fades out the text, and message 3 follows 80 ms later to bring up step seven.
        messageHandler.sendEmptyMessageDelayed(2, 1600L);
        // Hides the step six layout when its Lottie playback ends.
        step6Lottie.addAnimatorListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            step6Layout.setVisibility(View.GONE);
          }
        });
      }
    }).startDelayed(80L);
  }

  /**
   * All exits go through here. It clears the first-boot flag so the guide won't reappear, and
   * marks the guide as no longer running. It then starts MainActivity with GuideFinish set and
   * closes this screen.
   */
  private void finishGuide() {
    UsageTracker.getInstance().recordUseStart(this);
    this.settings.setFirstBoot(false);
    this.settings.guideRunning = false;
    Intent intent = new Intent(this, MainActivity.class);
    // Marks this MainActivity launch as coming from the end of the guide.
    intent.putExtra("GuideFinish", true);
    this.startActivity(intent);
    this.finish();
  }

  /**
   * Warns about a clash between wake-up and bed time with a single OK button. OK keeps the chosen
   * times and carries on to step six; closing the dialog any other way leaves the user on step
   * five.
   */
  private void showSleepConflictDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(this.getString(R.string.wakeup_sleep));
    builder.setMessage(this.getString(R.string.night_notify_tip));
    builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        endHour = step5HourPicker.getValue();
        endMinute = step5MinutePicker.getValue();
        showStepSix();
      }
    });
    presentDialog(builder.create());
  }

  /**
   * Fills an hour wheel, a minute wheel and a divider wheel. Hours show 00 to 23 and minutes 00 to
   * 59, zero-padded, so a wheel's value equals the number it shows. The medium sans-serif face is
   * used from API 21 on, and plain sans-serif before that.
   */
  private void setupTimePickers(NumberPickerView picker1, NumberPickerView picker2, NumberPickerView picker3, boolean showSevenHour) {
    if (Build.VERSION.SDK_INT >= 21) {
      picker1.setContentTextTypeface(Typeface.create("sans-serif-medium", 0));
      picker2.setContentTextTypeface(Typeface.create("sans-serif-medium", 0));
      picker3.setContentTextTypeface(Typeface.create("sans-serif-medium", 0));
    }
    else {
      picker1.setContentTextTypeface(Typeface.SANS_SERIF);
      picker2.setContentTextTypeface(Typeface.SANS_SERIF);
      picker3.setContentTextTypeface(Typeface.SANS_SERIF);
    }
    ArrayList<String> hours = new ArrayList<>();
    for (int i = 0; i <= 23; i++) {
      hours.add(String.format("%02d", i));
    }
    String[] hourValues = hours.toArray(new String[hours.size()]);
    picker1.setDisplayedValues(hourValues);
    picker1.setMinValue(0);
    picker1.setMaxValue(hourValues.length - 1);
    if (showSevenHour) {
      picker1.setValue(7);
    }
    else {
      picker1.setValue(22);
    }
    ArrayList<String> minutes = new ArrayList<>();
    for (int i = 0; i <= 59; i++) {
      minutes.add(String.format("%02d", i));
    }
    String[] minuteValues = minutes.toArray(new String[minutes.size()]);
    picker2.setDisplayedValues(minuteValues);
    picker2.setMinValue(0);
    picker2.setMaxValue(minuteValues.length - 1);

    // The divider holds only ':' with its range fixed at 0, so it cannot move to anything else.
    picker3.setDisplayedValues(new String[]{":"});
    picker3.setMinValue(0);
    picker3.setMaxValue(0);
    picker3.setValue(0);
  }

  /**
   * Sets up the weight wheel and the kg/lb unit wheel. The weight wheel's value is an index: in
   * kg, entry i shows i + 5 (5 to 300), and in lb it shows i + 11 (11 to 661). A wheel with one
   * entry gets the full setup, and any other wheel is only stepped down by one. In either case,
   * unless the wheel is at its minimum, it is moved up one entry 225 ms later.
   */
  private void setupWeightPickers(final NumberPickerView picker, final NumberPickerView unitPicker) {
    // A single displayed entry is taken to mean the wheel has not been given its lists yet.
    boolean isEmpty = picker.getDisplayedValues().length == 1;
    boolean atMinimum = false;
    if (isEmpty) {
      if (Build.VERSION.SDK_INT >= 21) {
        picker.setContentTextTypeface(Typeface.create("sans-serif-medium", 0));
        unitPicker.setContentTextTypeface(Typeface.create("sans-serif-medium", 0));
      }
      else {
        picker.setContentTextTypeface(Typeface.SANS_SERIF);
        unitPicker.setContentTextTypeface(Typeface.SANS_SERIF);
      }
      ArrayList<String> values = new ArrayList<>();
      for (int i = 5; i <= 300; i++) {
        values.add(String.valueOf(i));
      }
      final String[] weightValues = values.toArray(new String[values.size()]);
      values = new ArrayList<>();
      for (int i = 11; i <= 661; i++) {
        values.add(String.valueOf(i));
      }
      final String[] lbValues = values.toArray(new String[values.size()]);
      picker.setWrapSelectorWheel(false);
      picker.setDisplayedValues(weightValues);
      picker.setMinValue(0);
      picker.setMaxValue(weightValues.length - 1);

      unitPicker.setDisplayedValues(new String[]{"kg", "lb"});
      unitPicker.setMinValue(0);
      unitPicker.setMaxValue(1);
      // Switching units swaps the displayed list and resets the range. The shown weight is
      // converted, and its index in the new list (value - 11 for lb, value - 5 for kg) is selected.
      this.unitChangeListener = new NumberPickerView.b() {
        @Override
        public void a(NumberPickerView view, int oldValue, int newValue) {
          int weight;
          // oldValue 0 means kg was shown, so the kg entry is converted to lb. For example, index
          // 55 shows 60 kg; if kgToLb gives 132.3, it rounds to 132 and index 121 is selected.
          if (oldValue == 0) {
            weight = picker.getValue() + 5;
            picker.setDisplayedValues(lbValues);
            picker.setMinValue(0);
            picker.setMaxValue(lbValues.length - 1);
            weight = (int)Math.round(UnitConverter.kgToLb(weight));
            picker.setValue(weight - 11);
            GuideAnimatorActivity.this.isKgUnit = false;
            GuideAnimatorActivity.this.selectedWeight = weight;
          }
          else {
            // Going from lb back to kg: index 121 is 132 lb, and if lbToKg gives 59.9 it rounds to
            // 60 and index 55 is selected. Here the range narrows before the shorter list is set,
            // while the kg-to-lb branch sets the longer list before widening, so the range never
            // exceeds the list length.
            weight = picker.getValue() + 11;
            picker.setMinValue(0);
            picker.setMaxValue(weightValues.length - 1);
            picker.setDisplayedValues(weightValues);
            weight = (int)Math.round(UnitConverter.lbToKg(weight));
            picker.setValue(weight - 5);
            GuideAnimatorActivity.this.isKgUnit = true;
            GuideAnimatorActivity.this.selectedWeight = weight;
          }
        }
      };
      unitPicker.setOnValueChangedListener(this.unitChangeListener);
      picker.setOnValueChangedListener(new NumberPickerView.b() {
        @Override
        public void a(NumberPickerView view, int oldValue, int newValue) {
          // Any scroll of the weight wheel switches the step three picture.
          GuideAnimatorActivity.this.step3Image.setImageResource(R.drawable.guide_ani_3_img2);
          // The value is an index into the shown list, so the weight is the entry shown there.
          GuideAnimatorActivity.this.selectedWeight = Integer.parseInt(view.getDisplayedValues()[newValue]);
        }
      });
      // Index 60 shows 65, matching the default selectedWeight of 65 kg.
      picker.setValue(60);
      unitPicker.setValue(0);
    }
    else {
      // On a later call the wheel is nudged down one entry, or held at the minimum if it is
      // already there, which also skips the move back up.
      atMinimum = picker.getValue() <= picker.getMinValue();
      picker.setValue(!atMinimum ? picker.getValue() - 1 : picker.getMinValue());
    }
    if (!atMinimum) {
      // Posted to the picker view, so the move back up runs on the UI thread after 225 ms.
      picker.postDelayed(new Runnable() {
        @Override
        public final void run() {
          picker.setValue(picker.getValue() + 1);
        }
      }, 225);
    }
  }

  /**
   * Sets inputLocked and posts message 1, which clears the flag 400 ms later. Each call posts its
   * own unlock message, and the first one to arrive clears the flag.
   */
  private void lockInput() {
    this.inputLocked = true;
    this.messageHandler.sendEmptyMessageDelayed(1, 400);
  }

  /**
   * Queues the save of savedWeight on backgroundExecutor. The task sets the weight unit from
   * savedKgUnit and the water unit to ML, saves a dated weight record and a profile with gender
   * and water target, and deletes the cup type held in settings. The fields are read when the task
   * runs, not when it is queued, and a weight of 0 or less only shows a toast.
   */
  private void saveWeight() {
    if (this.savedWeight > 0) {
      backgroundExecutor.execute(new Runnable() {
        @Override
        public void run() {
          settings.setWeightUnit(savedKgUnit ? "KG" : "LBS");
          settings.setWaterUnit("ML");
          // A local copy, so the lb conversion leaves the field unchanged.
          double savedWeight = GuideAnimatorActivity.this.savedWeight;
          if (!savedKgUnit) {
            // The record and the target are always stored in kg; a 150 lb pick, for example, goes
            // through lbToKg first.
            savedWeight = UnitConverter.lbToKg(savedWeight);
          }
          WeightRecord weightRecord = new WeightRecord();
          weightRecord.setWeight(savedWeight);
          weightRecord.setDate(DateUtils.getCurrentDate());
          weightRecord.setTime(DateUtils.getCurrentTimeWithSeconds());
          WaterDbManager.getInstance().saveWeightRecord(getBaseContext(), weightRecord);
          UserProfile profile = new UserProfile();
          profile.setDate(DateUtils.getCurrentDate());
          profile.setFemale(isFemale);
          profile.setWeightCapacity(UnitConverter.kgToWaterMl(savedWeight, isFemale));
          WaterDbManager.getInstance().saveDrinkTarget(getBaseContext(), profile);
          WaterDbManager.getInstance().deleteCupType(GuideAnimatorActivity.this, settings.getCupType());
        }
      });
    }
    else {
      ToastHelper.show(this, this.getString(R.string.weightnotnull));
    }
  }

  /**
   * Uses the same target formula that saveWeight stores, but reads the live selection. A lb weight
   * goes through lbToKg first, and the int cast drops any fraction, so 2450.8 becomes 2450.
   */
  private int calculateWeightCapacity() {
    double weight = this.selectedWeight;
    if (!this.isKgUnit) {
      weight = UnitConverter.lbToKg(weight);
    }
    return (int)UnitConverter.kgToWaterMl(weight, this.isFemale);
  }

  /**
   * Overwrites the first schedule in settings with the startHour to endMinute fields, saves the
   * list and logs the window. It expects at least one schedule, with a SleepSchedule first;
   * otherwise get(0) or the cast throws.
   */
  private void saveReminderTime() {
    ScheduleList2 scheduleList = this.settings.getTimeSchedules();
    SleepSchedule schedule = (SleepSchedule) scheduleList.getSchedules().get(0);
    schedule.setStartHour(this.startHour);
    schedule.setStartMinute(this.startMinute);
    schedule.setEndHour(this.endHour);
    schedule.setEndMinute(this.endMinute);
    this.settings.saveTimeSchedules(scheduleList);
    this.reminderStore.log("GuideAnimatorActivity", String.format("Init reminder start and end time: %02d:%02d~ %02d:%02d", this.startHour, this.startMinute, this.endHour, this.endMinute));
  }

  /**
   * Compares the two times on today's date; Calendar fields 11, 12 and 5 are HOUR_OF_DAY, MINUTE
   * and DATE. Seconds come from the current time and are the same in both, so they cancel out. An
   * end of exactly 00:00 moves to the next day, so any start is before it: 07:00 to 00:00 returns
   * false, while 23:00 to 22:00 returns true.
   */
  private boolean isStartAfterEnd(int startHour, int startMinute, int endHour, int endMinute) {
    Calendar calendar = Calendar.getInstance(Locale.getDefault());
    calendar.set(11, startHour);
    calendar.set(12, startMinute);
    // getTime returns a new Date, so the later changes to calendar do not move startDate.
    Date startDate = calendar.getTime();
    calendar.set(11, endHour);
    calendar.set(12, endMinute);
    if (endHour == 0 && endMinute == 0) {
      calendar.add(5, 1);
    }

    return startDate.after(calendar.getTime());
  }

  /**
   * Records an analytics event, then opens the restore dialog with restoreHelper and this activity
   * as its listener, whose onRestore follows.
   */
  private void showRestoreDialog() {
    AnalyticsTracker.trackEvent(this, "Event", "Guide", "Restore");
    RestoreDialog dialog = new RestoreDialog(this, this.restoreHelper, this);
    dialog.setTitle(this.getString(R.string.restore_record_title));
    presentDialog(dialog);
  }

  /**
   * Tries an auto backup first, running it on a new thread and handling the result on the main
   * thread. If there is none it tries a local backup, whose outcome arrives through the
   * SyncManager listener, and otherwise shows a no-backup toast. Without storage permission it
   * requests it under code 100, and the AfterPermissionGranted(100) annotation makes
   * EasyPermissions run this method again once the permission is granted.
   */
  @Override
  @AfterPermissionGranted(100)
  public void onRestore() {
    if (PermissionUtils.hasStoragePermission(this)) {
      if (restoreHelper.hasAutoBackup()) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
          // The restore call blocks, so it runs off the main thread and emits its boolean once.
          boolean success = restoreHelper.restoreAutoBackup();
          emitter.onNext(success);
          emitter.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                  // A failed restore only shows a toast, and an exception thrown by the restore is
                  // only printed.
                  if (success) {
                    finishGuide();
                  } else {
                    Toast.makeText(this, R.string.restore_record_toast_fail, Toast.LENGTH_SHORT).show();
                  }
                }, throwable -> ThrowableExtension.printStackTrace(throwable));
      } else if (restoreHelper.hasLocalBackup()) {
        restoreHelper.startLocalRestore();
      } else {
        Toast.makeText(this, R.string.no_backup, Toast.LENGTH_SHORT).show();
      }
    } else {
      PermissionUtils.requestStoragePermission(this, 100);
    }
  }

  /**
   * Passes every result to restoreHelper's Drive manager, whatever its request code.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    this.restoreHelper.getDriveManager().onActivityResult(requestCode, resultCode, data);
  }

  /**
   * EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied, and re-runs
   * onRestore for code 100.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  /**
   * Only logs here; the restore itself resumes through the annotation on onRestore.
   */
  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    Log.d("DataSetting", "onPermissionsGranted:" + requestCode + ":" + perms);
    this.reminderStore.log("GuideAnimatorActivity", "DataSetting onPermissionsGranted:" + requestCode + ":" + perms);
  }

  /**
   * Once a permission is permanently denied, Android no longer shows the request prompt, so the
   * user is sent to the app's settings page instead.
   */
  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    Log.d("DataSetting", "onPemissionsDenied:" + requestCode + ":" + perms);
    this.reminderStore.log("GuideAnimatorActivity", "DataSetting onPermissionsDenied:" + requestCode + ":" + perms);
    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
      this.showPermissionDialog();
    }
  }

  /**
   * The title and three-line message explain how to turn on storage in settings, and the only
   * button opens that page.
   */
  private void showPermissionDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(this.getString(R.string.request_storage_rationale, this.getString(R.string.app_name)));
    builder.setMessage(String.format("%s\n%s\n%s", this.getString(R.string.open_settings_0), this.getString(R.string.tap_permissions), this.getString(R.string.turn_on_storage)));
    builder.setPositiveButton(this.getString(R.string.open_settings_1), (dialog, which) -> {
      this.openAppSettings();
    });
    this.presentDialog(builder.create());
  }

  /**
   * Opens the system details page for this package, where permissions can be changed.
   */
  private void openAppSettings()
  {
    Intent intent = new Intent();
    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
    intent.setData(uri);
    this.startActivity(intent);
  }

  /**
   * Steps two to five go back one step; step one and steps six to nine need two presses to leave.
   */
  @Override
  public void onBackPressed() {
    switch (this.currentStep) {
      case 1:
          GuideAnimatorActivity.this.handleBackPress();
          break;
      case 2:
          GuideAnimatorActivity.this.goToStepOne();
          break;
      case 3:
          GuideAnimatorActivity.this.goToStepTwo();
          break;
      case 4:
          GuideAnimatorActivity.this.goToStepThree();
          break;
      case 5:
          GuideAnimatorActivity.this.goToStepFour();
          break;
      default:
          GuideAnimatorActivity.this.handleBackPress();
          break;
    }
  }

  /**
   * Counts presses that are less than 2000 ms apart. The first press always sees a gap of at least
   * 2000 ms, so it sets the count to 1 and shows a toast; a second press within 2000 ms makes it
   * 2, then saves and finishes. Presses at 0 and 1500 ms leave the guide, while at 0 and 2500 ms
   * the second press only restarts the count.
   */
  private void handleBackPress() {
    GuideAnimatorActivity.this.previousBackPressTime = GuideAnimatorActivity.this.lastBackPressTime;
    GuideAnimatorActivity.this.lastBackPressTime = System.currentTimeMillis();
    if (GuideAnimatorActivity.this.lastBackPressTime - GuideAnimatorActivity.this.previousBackPressTime < 2000) {
      ++GuideAnimatorActivity.this.backPressCount;
      if (GuideAnimatorActivity.this.backPressCount == 1) {
        showPressAgainToast();
      }
      else if (GuideAnimatorActivity.this.backPressCount == 2) {
        GuideAnimatorActivity.this.saveWeight();
        GuideAnimatorActivity.this.saveReminderTime();
        GuideAnimatorActivity.this.finishGuide();
      }
    }
    else {
      GuideAnimatorActivity.this.backPressCount = 1;
      showPressAgainToast();
    }
  }

  /**
   * Reverses step one's next button: step two exits and step one enters again. It is ignored while
   * input is locked, like the other goToStep methods.
   */
  private void goToStepOne() {
    if (GuideAnimatorActivity.this.inputLocked) {
      return;
    }
    GuideAnimatorActivity.this.lockInput();
    GuideAnimatorActivity.this.step2ExitAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        GuideAnimatorActivity.this.step2Layout.setVisibility(View.GONE);
      }
    }).start();
    GuideAnimatorActivity.this.step1Layout.setVisibility(View.VISIBLE);
    GuideAnimatorActivity.this.currentStep = 1;
    GuideAnimatorActivity.this.step1EnterAnimator.start();
  }

  /**
   * Step four exits and step three enters again; the weight wheels and selectedWeight stay as the
   * user left them.
   */
  private void goToStepThree() {
    if (GuideAnimatorActivity.this.inputLocked) {
      return;
    }
    GuideAnimatorActivity.this.lockInput();
    GuideAnimatorActivity.this.step4ExitAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        GuideAnimatorActivity.this.step4Layout.setVisibility(View.GONE);
      }
    }).start();
    GuideAnimatorActivity.this.step3Layout.setVisibility(View.VISIBLE);
    GuideAnimatorActivity.this.currentStep = 3;
    GuideAnimatorActivity.this.step3EnterAnimator.start();
  }

  /**
   * Step three exits, its first picture is restored, and step two enters again. The gender default
   * is not applied again on the next forward move, because weightInitialized stays set.
   */
  private void goToStepTwo() {
    if (GuideAnimatorActivity.this.inputLocked) {
      return;
    }
    GuideAnimatorActivity.this.lockInput();
    GuideAnimatorActivity.this.step3ExitAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        GuideAnimatorActivity.this.step3Layout.setVisibility(View.GONE);
        GuideAnimatorActivity.this.step3Image.setImageResource(R.drawable.guide_ani_3_img1);
      }
    }).start();
    GuideAnimatorActivity.this.step2Layout.setVisibility(View.VISIBLE);
    GuideAnimatorActivity.this.currentStep = 2;
    GuideAnimatorActivity.this.step2EnterAnimator.start();
    GuideAnimatorActivity.this.step2RadioAnimator.startDelayed(80);
  }

  /**
   * Step five exits, and step four's text enters again with its Lottie view and pickers following
   * after a delay of 80. The wheels keep their values, and startHour changes only if step four's
   * button is pressed again.
   */
  private void goToStepFour() {
    if (GuideAnimatorActivity.this.inputLocked) {
      return;
    }
    GuideAnimatorActivity.this.lockInput();
    GuideAnimatorActivity.this.step5ExitAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        GuideAnimatorActivity.this.step5Layout.setVisibility(View.GONE);
      }
    }).start();
    GuideAnimatorActivity.this.step4Layout.setVisibility(View.VISIBLE);
    GuideAnimatorActivity.this.currentStep = 4;
    this.step4EnterAnimator.start();
    this.step4PickerAnimator.startDelayed(80);
  }

  /**
   * Shown by handleBackPress after the first press of a pair.
   */
  private void showPressAgainToast() {
    Toast.makeText(this, R.string.press_again_to_skip, Toast.LENGTH_SHORT).show();
  }
}
