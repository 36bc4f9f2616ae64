/*
 * Runs the launch screen: it picks between a cached full-screen ad, a cached open ad, or a timed
 * wait, and then moves on to the guide or the main screen. Timers, ad callbacks and focus changes
 * all post messages to one main-thread handler. The flags paused, windowFocused, navigated and
 * adShown decide whether an ad message is shown, parked in droppedAdMessage for later, or ignored.
 * requestNavigation is the one gate to the final navigate message, so the activity leaves at most
 * once. onCreate initializes the SDKs and config before it starts the splash timer and the
 * animation.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder

import adconfig.AdConfigManager
import adtools.AdTools
import android.animation.Animator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import appinit.AppInitializer
import crosspromo.CrossPromo
import fullad.FullAdManager
import hydration.watertracker.waterreminder.drinkwaterreminder.ads.openad.AdController
import hydration.watertracker.waterreminder.drinkwaterreminder.guide.GuideAnimatorActivity
import hydration.watertracker.waterreminder.drinkwaterreminder.config.RemoteConfig
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.LaunchConfig
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.airbnb.lottie.LottieAnimationView
import moduleinit.ModuleInitializer
import org.json.JSONException
import org.json.JSONObject
import update.UpdatePrefs
import java.util.Locale

/**
 * 启动页
 */
class StartActivity : BaseActivity() {

    private var paused = false
    /**
     * True from an ad's onAdShown(true) until its onAdClosed; if the user returns while it is set,
     * onResume navigates.
     */
    private var adShown = false
    /**
     * Set once, by requestNavigation; every ad message and load callback checks it, so no ad
     * starts after the decision to leave.
     */
    private var navigated = false
    /**
     * Set by detectSpecialPhone; while true, each focus gain starts the delayed ad check in
     * specialPhoneToNextPage.
     */
    private var specialPhone = false
    /**
     * Skips the ad repost on the first onResume, because startSplashTimer has already scheduled
     * the ad messages.
     */
    private var firstResume: Boolean = true
    private var windowFocused = false
    // The ad message that arrived while the window had no focus, or -1.
    private var droppedAdMessage = -1
    /**
     * Default wait in ms before navigating; startSplashTimer replaces it with the remote-config
     * value.
     */
    private var splashShowTime = 3500L

    /**
     * Set only by onAnimationEnd; onAdFailed navigates at once only after this, otherwise the
     * pending timer does it.
     */
    private var splashAnimationDone = false
    private lateinit var imageLottie: LottieAnimationView
    /**
     * Latest delayed job from specialPhoneToNextPage, kept so a newer focus gain can cancel it.
     */
    private var pendingJob: Job? = null
    // The activity's own coroutine scope, cancelled in onDestroy.
    private val scope = MainScope()

    /**
     * Bound to the main looper, so every branch runs on the UI thread one at a time, in the order
     * the messages were posted.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_SPLASH_FULL_AD -> {
                    // The message is dropped once navigated. While paused or unfocused it waits:
                    // onResume posts it again if a full ad is still cached, and so does a
                    // regained window focus.
                    if (navigated) return
                    if (paused || !windowFocused) { droppedAdMessage = msg.what; return }
                    // 只有配置为启动页全屏广告时才展示
                    if ("splash" != AppPreferences.getInstance(this@StartActivity)
                            .getFullAdScene()
                    ) {
                        requestNavigation()
                        return
                    }
                    Logger.logMessage("splashActivity   show full ad")
                    val fullAd = FullAdManager.getInstance()
                    // Both callbacks end in navigation: onAdShown(false) navigates at once, while
                    // onAdShown(true) sets adShown so that onAdClosed, or a later onResume,
                    // navigates.
                    fullAd.show(this@StartActivity, object : FullAdManager.ShowCallback {
                        override fun onAdClosed() {
                            if (adShown) {
                                requestNavigation()
                                adShown = false
                            }
                        }

                        override fun onAdShown(open: Boolean) {
                            if (open) {
                                adShown = true
                            } else {
                                requestNavigation()
                            }
                        }
                    })
                }

                // Same parking rules as the full ad, but with no scene check; a successful show
                // also records its time.
                MSG_OPEN_AD -> {
                    if (navigated) return
                    if (paused || !windowFocused) { droppedAdMessage = msg.what; return }
                    Logger.logMessage("splashActivity   show open ad")
                    AdController.getInstance()
                        .show(this@StartActivity, object : AdController.OpenAdCallback {
                            override fun onAdClosed() {
                                if (adShown) {
                                    requestNavigation()
                                    adShown = false
                                }
                            }

                            override fun onAdShown(open: Boolean) {
                                if (open) {
                                    adShown = true
                                    // Stores the current wall-clock time as the last open-ad show
                                    // time in preferences.
                                    AppPreferences.getInstance(this@StartActivity).setLastOpenAdShowTime(System.currentTimeMillis())
                                } else {
                                    requestNavigation()
                                }
                            }
                        })
                }

                MSG_NAVIGATE_DELAY -> requestNavigation()
                // Posted only by requestNavigation; a first boot goes to the guide, any later
                // launch goes to the main screen.
                MSG_DO_NAVIGATE -> {
                    if (settings.isFirstBoot()) {
                        goToGuide()
                    } else {
                        goToMain()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInitializer.init(this)
        ModuleInitializer.init(this)
        setContentView(R.layout.activity_start)

        // 检测问题手机，设置相关标记
        detectSpecialPhone()

        // 初始化广告SDK配置
        initAdConfig()

        // Applies remote settings to the ad tools before startSplashTimer asks whether ads are
        // cached.
        AdTools.applySetting(this, RemoteConfig.getSetting(this))

        initConfig()
        startSplashTimer()
        setupLottieAnimation()
    }

    /**
     * 设置Lottie动画
     */
    private fun setupLottieAnimation() {
        // The non-null assertion throws if the layout has no view with this id.
        imageLottie = findViewById<LottieAnimationView>(R.id.splash_lottie_view)!!
        imageLottie.setImageAssetsFolder("images")
        imageLottie.setAnimation("animation_water_logo.json")
        imageLottie.playAnimation()

        // 监听动画结束
        imageLottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // 标记动画已播放完成
                splashAnimationDone = true
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Coming back with adShown set means the user left during an ad, so the splash navigates
     * instead of showing another ad.
     */
    override fun onResume() {
        super.onResume()
        paused = false
        if (adShown) {
            requestNavigation()
        } else {
            if (!firstResume) {
                val fullAd = FullAdManager.getInstance()
                if (fullAd.hasAd(this)) {
                    // Reposts with a 500 ms delay when the activity comes back after the first
                    // resume and a full ad is cached.
                    handler.sendEmptyMessageDelayed(MSG_SPLASH_FULL_AD, 500)
                }
            }
        }
        firstResume = false
    }

    override fun onDestroy() {
        scope.cancel()
        // Drops queued messages so no navigation or ad runs after destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Focus changes release a parked ad message. Example: MSG_OPEN_AD (3) arrives while unfocused,
     * so droppedAdMessage becomes 3; on focus gain it is posted at once, unless one is already
     * queued, and reset to -1.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        windowFocused = hasFocus
        if (hasFocus && droppedAdMessage >= 0) {
            if (!handler.hasMessages(droppedAdMessage)) handler.sendEmptyMessage(droppedAdMessage)
            droppedAdMessage = -1
        }
        // Called on every focus change; it does nothing unless the window is focused and the phone
        // was flagged.
        specialPhoneToNextPage()
    }

    /**
     * Priority order: a cached full ad is shown after 2000 ms, otherwise a cached open ad after
     * 2000 ms. Otherwise the app navigates after splashShowTime, unless a full ad loads first.
     * Example: with a config value of 3000 and nothing cached, MSG_NAVIGATE_DELAY fires after 3000
     * ms.
     */
    private fun startSplashTimer() {
        val splashShowTimeS = RemoteConfig.getSplashShowTime(this)
        splashShowTime = splashShowTimeS.toLong()
        val fullAd = FullAdManager.getInstance()
        val splashAdCache = fullAd.hasAd(this)
        if (splashAdCache) {
            handler.sendEmptyMessageDelayed(MSG_SPLASH_FULL_AD, 2000)
        } else {
            val openAdController = AdController.getInstance()
            if (openAdController.hasAd(this)) {
                handler.sendEmptyMessageDelayed(MSG_OPEN_AD, 2000)
            } else {
                handler.sendEmptyMessageDelayed(MSG_NAVIGATE_DELAY, splashShowTime)
                //设置广告加载监听器
                fullAd.setLoadListener(this, object : FullAdManager.LoadListener {
                    override fun onAdLoaded() {
                        if (navigated) return
                        // Cancels the pending timeout so it cannot navigate away before the newly
                        // loaded ad is shown.
                        if (handler.hasMessages(MSG_NAVIGATE_DELAY)) {
                            handler.removeMessages(MSG_NAVIGATE_DELAY)
                        }
                        handler.sendEmptyMessage(MSG_SPLASH_FULL_AD)
                    }

                    override fun onAdFailed() {
                        //动画已播放完成则直接跳转
                        if (splashAnimationDone) {
                            handler.sendEmptyMessage(MSG_NAVIGATE_DELAY)
                        }
                    }
                })
            }
        }
    }

    /**
     * Goes through a message rather than navigating directly, so the activity switch runs after
     * the current callback returns.
     */
    private fun requestNavigation() {
        if (navigated) return
        navigated = true
        handler.sendEmptyMessage(MSG_DO_NAVIGATE)
    }

    private fun goToGuide() {
        val intent = Intent(this, GuideAnimatorActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun goToMain() {
        // 检查 Intent action，确保 widget 点击事件能正确传递
        val intent = Intent(this, MainActivity::class.java)
        // Forwards the widget action to the main screen so the widget click still takes effect
        // after the splash.
        val originalIntent = getIntent()
        if (originalIntent != null && originalIntent.action != null) {
            // 检查是否是 widget 的 action
            if (originalIntent.action!!.contains("hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.buyProclick")) {
                intent.setAction("hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.buyProclick")
            }
        }
        startActivity(intent)
        finish()
    }

    /**
     * 问题手机上延迟一段时间后，若窗口有焦点且全屏广告已就绪，则展示全屏广告
     */
    private fun specialPhoneToNextPage() {
        // Waits 2500 ms on vivo and 1000 ms on other flagged makers, then shows the full ad only
        // if focus is still held and an ad is cached.
        if (windowFocused && specialPhone) {
            // Each focus gain restarts the wait, so only the latest one can show the ad;
            // the scope cancels the job when the activity is destroyed.
            pendingJob?.cancel()
            pendingJob = scope.launch {
                val name = Build.MANUFACTURER.lowercase(Locale.getDefault())
                if (name == "vivo") {
                    delay(2500)
                } else {
                    delay(1000)
                }
                // Focus is checked again because it may have been lost during the delay.
                if (windowFocused && FullAdManager.getInstance().hasAd(this@StartActivity)) {
                    if (navigated) {return@launch}
                    if (handler.hasMessages(MSG_NAVIGATE_DELAY)) {
                        handler.removeMessages(MSG_NAVIGATE_DELAY)
                    }
                    handler.sendEmptyMessage(MSG_SPLASH_FULL_AD)
                }
            }
        }
    }

    /**
     * Loads the ad configuration with LaunchConfig.CONFIG.
     */
    private fun initConfig() {
        AdConfigManager.getInstance().load(this, LaunchConfig.CONFIG)
    }

    /**
     * 初始化广告SDK配置
     */
    private fun initAdConfig() {
        // Any exception is caught and printed, so a failure here does not stop onCreate.
        try {
            // 检查是否需要清除更新信息
            clearUpdateInfo()

            val config = CrossPromo.Options()
            config.clientInfo = AdTools.getClientInfo(this)
            config.serverUrl = "http://ad.example/waterpet"
            config.appId = 17
            // Cross-promotion is turned off when the user has removed ads.
            config.enabled = !settings.isRemoveAds()
            CrossPromo.init(this, config)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * 检测问题手机
     */
    private fun detectSpecialPhone() {
        // Lowercasing makes the maker comparison case-insensitive; only API levels 30 to 32
        // inclusive are flagged.
        val name = Build.MANUFACTURER.lowercase(Locale.getDefault())
        if (Build.VERSION.SDK_INT >= 30 && Build.VERSION.SDK_INT <= 32) {
            if ("oppo" == name || "vivo" == name || "realme" == name || "oneplus" == name) {
                windowFocused = false
                specialPhone = true
            }
        }
    }

    /**
     * Returns false for this screen.
     */
    override fun isAdBlocked(): Boolean {
        return false
    }

    /**
     * 清除更新缓存信息
     */
    private fun clearUpdateInfo() {
        // A null value is treated as empty, and nothing is cleared.
        val updateinfo = UpdatePrefs.getUpdateInfo(this) ?: ""
        if (updateinfo != "") {
            var info: JSONObject
            try {
                info = JSONObject(updateinfo)
                val market = info.getString("url_market")
                // Clears the stored update code when url_market differs from this package name; a
                // missing key throws JSONException, which is caught.
                if (market != this.packageName) {
                    UpdatePrefs.getPreferences(this).edit().putString("updateinfoCode", "").apply()
                }
            } catch (e1: JSONException) {
                e1.printStackTrace()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * droppedAdMessage uses -1 for "none", so these codes must stay non-negative.
     */
    companion object {
        // handler msg what
        private const val MSG_SPLASH_FULL_AD = 0
        private const val MSG_NAVIGATE_DELAY = 1
        private const val MSG_DO_NAVIGATE = 2
        private const val MSG_OPEN_AD = 3
    }
}
