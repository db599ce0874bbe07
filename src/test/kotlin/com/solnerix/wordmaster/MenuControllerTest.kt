/*
 * Robolectric tests that drive the main activity's menu controller through clicks, back presses
 * and simulated main-looper time, then read view visibility, toasts, started intents and posted
 * notifications. The controller keeps premium, rewarded, promo-code and notification-permission
 * flags in static fields that outlive any one activity, so reset() clears them before every test
 * and each test builds a fresh activity through launch(). Delays in the panels are crossed by
 * idling the looper for a set number of milliseconds. Work the controller finishes off the main
 * thread is awaited by polling with short real sleeps.
 */
package com.solnerix.wordmaster

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import com.android.billingclient.api.ProductDetails
import com.google.android.material.textfield.TextInputEditText
import common.BaseController
import common.MenuController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Ads, exit panel, premium state, notifications, store panel, rating, lotto and brand. */
@RunWith(RobolectricTestRunner::class)
class MenuControllerTest {
    /**
     * Assigned only by launch(); every view helper below reads these, so a test must call launch()
     * first.
     */
    private lateinit var controller: ActivityController<MelmeNoActivity>
    private lateinit var activity: MelmeNoActivity

    /**
     * Runs before each test, because the static flags keep their values between tests in the same
     * process.
     */
    @Before
    fun reset() {
        MenuController.isPremium = false
        MenuController.isRewarded = false
        MenuController.isPromocode = false
        BaseController.notificationPermissionGranted = false
    }

    private fun launch() {
        // setup() takes the activity through create, start and resume, so the controller is built
        // and its views are inflated.
        controller = Robolectric.buildActivity(MelmeNoActivity::class.java).setup()
        activity = controller.get()
        // Runs work posted during startup, such as ad and consent callbacks, before the test
        // asserts anything.
        ShadowLooper.idleMainLooper()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun visible(id: Int) = view<View>(id).visibility == View.VISIBLE
    /**
     * Goes through the dispatcher so that registered back callbacks, such as the exit panel's, get
     * the press rather than the activity finishing at once.
     */
    private fun back() = activity.onBackPressedDispatcher.onBackPressed()
    /**
     * Moves the simulated clock forward by ms and runs every task that falls due in that span.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next started
     * activity, or null when none is left.
     */
    private fun startedUrl() = shadowOf(activity).nextStartedActivity?.dataString

    @Test
    fun bannerLoadsAndExitPanelOpensWithItsAd() {
        launch()
        // Without premium a banner view exists, and it is set up with the banner unit id from
        // resources.
        val banner = activity.menuController.bannerAdView!!
        assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.adUnitId)
        assertTrue(activity.menuController.consentInformation!!.canRequestAds())

        // The first back press opens the exit panel instead of finishing. Its exit button stays
        // INVISIBLE, keeping its layout space, until 800 ms have passed.
        back()
        assertTrue(visible(R.id.exitLayout) && visible(R.id.exitBackground))
        assertEquals(View.INVISIBLE, view<View>(R.id.exitButton).visibility)
        idle(800)
        assertTrue(visible(R.id.exitButton) && visible(R.id.exitCloseButton))
        assertEquals(activity.getString(R.string.exit_ad_unit_id), activity.menuController.exitAdView!!.adUnitId)
        assertFalse(visible(R.id.exitAdProgress))
        // A back press while the panel is open leaves it open.
        back()
        assertTrue(visible(R.id.exitLayout))
        idle(400)
        // The close button hides both the panel and its dimmed background.
        view<View>(R.id.exitCloseButton).performClick()
        assertFalse(visible(R.id.exitLayout) || visible(R.id.exitBackground))
        idle(300)
        // The panel reopens after the earlier close. Once 1200 ms have passed, the exit button can
        // be tapped and finishes the activity.
        back()
        idle(1200)
        view<View>(R.id.exitButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun premiumFromPrefsHidesAdsAndTheExitPanel() {
        // commit() writes at once, so the stored premium value of 1 is already there when launch()
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("PremiumMain", Context.MODE_PRIVATE)
            .edit().putInt("isPremium", 1).commit()
        launch()
        assertTrue(MenuController.isPremium)
        assertNull(activity.menuController.bannerAdView)
        assertFalse(visible(R.id.adContainter_1))
        // Lets any delayed ad work run first. Even after 3000 ms, a premium user's back press
        // opens no exit panel and does not finish the activity.
        idle(3000)
        back()
        assertFalse(visible(R.id.exitLayout))
        assertFalse(activity.isFinishing)
    }

    /**
     * Counts every notification still posted, so the total only moves when a new reminder is
     * posted or all are cancelled.
     */
    private fun notifications() =
        shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.size

    /**
     * Destroying the activity triggers the reminder check.
     */
    private fun destroyAndWaitForTheReminder() {
        controller.pause().stop().destroy()
        val prefs = activity.getSharedPreferences("Main", Context.MODE_PRIVATE)
        // Polls up to 50 times with 20 ms sleeps, about one second, until the last-reminder time
        // is stored. When no reminder is sent the value stays 0 and the loop runs out. The 50 ms
        // sleep after it covers the post that follows the write.
        for (i in 0 until 50) if (prefs.getLong("LastNotiTimeA", 0) == 0L) Thread.sleep(20)
        Thread.sleep(50)
    }

    /**
     * Three launches: no permission gives no reminder, permission gives one, and a second launch
     * on the same day gives none, because the stored last-reminder time is now set.
     */
    @Test
    fun reminderOnlyWithPermissionAndAtMostOncePerDay() {
        launch()
        destroyAndWaitForTheReminder()
        assertEquals(0, notifications())

        // Granted on the application's shadow, so the next launch records the permission in the
        // static flag.
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions("android.permission.POST_NOTIFICATIONS")
        launch()
        assertTrue(BaseController.notificationPermissionGranted)
        destroyAndWaitForTheReminder()
        assertEquals(1, notifications())
        // Clears the posted reminder so that the third run's count only shows new posts.
        activity.getSystemService(NotificationManager::class.java).cancelAll()

        launch()
        destroyAndWaitForTheReminder()
        assertEquals(0, notifications())
    }

    @Test
    fun storePanelEarnCoinPromoFieldAndCancel() {
        launch()
        // The floating button opens the store panel and hides the review layout. With billing
        // unavailable in tests, only the earn-coin slot is filled.
        val fab = view<View>(R.id.fab)
        fab.performClick()
        assertTrue(visible(R.id.frLayout))
        assertFalse(visible(R.id.reviewlayout))
        assertEquals(activity.getString(R.string.earn_coin), view<TextView>(R.id.Number0).text.toString())
        assertFalse(visible(R.id.Number1))
        assertFalse(visible(R.id.serialText))
        assertTrue(activity.menuController.isBillingDisabled() || !MenuController.isBillingConnected)

        // The cancel button and a back press each close the panel and bring the review layout
        // back.
        view<View>(R.id.panelCancelButton).performClick()
        assertFalse(visible(R.id.frLayout))
        assertTrue(visible(R.id.reviewlayout))
        fab.performClick()
        back()
        assertTrue(visible(R.id.reviewlayout))

        // This is the third tap on the button. The test expects the promo-code field to appear
        // once the tap counter reaches 3.
        fab.performClick()
        assertEquals(3, activity.menuController.tapCount)
        val serial = view<TextInputEditText>(R.id.serialText)
        assertTrue(serial.visibility == View.VISIBLE)
        // An unrecognised code puts the invalid-code error on the field and leaves the promo flag
        // false.
        serial.setText("FREE-2026")
        assertEquals(activity.getString(R.string.promo_code_invalid), serial.error.toString())
        assertFalse(MenuController.isPromocode)

        // Tapping the earn-coin slot sets the rewarded flag, which removes the banner and hides
        // its container.
        view<View>(R.id.Number0).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(MenuController.isRewarded)
        assertNull(activity.menuController.bannerAdView)
        assertFalse(visible(R.id.adContainter_1))
    }

    /** A subscription as billing describes it. */
    private fun product(title: String, name: String, price: String): ProductDetails {
        // Builds a subscription in the JSON form the billing library parses: one offer with one
        // monthly pricing phase, where only the title, name and formatted price change.
        val json = """{"productId":"premium_monthly","type":"subs","title":"$title","name":"$name","description":"",
            "subscriptionOfferDetails":[{"offerIdToken":"token","basePlanId":"monthly","offerTags":[],
            "pricingPhases":[{"priceAmountMicros":1990000,"priceCurrencyCode":"USD","formattedPrice":"$price",
            "billingPeriod":"P1M","recurrenceMode":1,"billingCycleCount":0}]}]}"""
        // The constructor that takes JSON is reached by reflection, and isAccessible lets it run
        // even if it is not public.
        val constructor = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
        constructor.isAccessible = true
        return constructor.newInstance(json)
    }

    @Test
    fun storePanelListsProductsAndThePremiumExtra() {
        launch()
        // Worked example: the title loses its bracketed suffix and gets the price on a new line,
        // giving "Monthly \n$1.99". The name "#Monthly pass" is shown without its leading '#'.
        activity.menuController.productDetailsList = mutableListOf(product("Monthly (Word Master)", "#Monthly pass", "$1.99"))
        // With premium set, the panel adds one more slot after the products. It offers more coins,
        // has no description, and its tap gives the reward.
        MenuController.isPremium = true
        activity.showPanel(true)
        assertEquals("Monthly \n$1.99", view<TextView>(R.id.Number1).text.toString())
        assertEquals("Monthly pass", view<TextView>(R.id.Diary1Text).text.toString())
        assertEquals(activity.getString(R.string.more_coin), view<TextView>(R.id.Number2).text.toString())
        assertFalse(visible(R.id.Diary2Text))
        view<View>(R.id.Number2).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(MenuController.isRewarded)
    }

    /**
     * Opens the rating panel and sets the stars directly, which goes through the bar's change
     * listener.
     */
    private fun rate(stars: Float) {
        view<View>(R.id.extendedFab2).performClick()
        assertTrue(visible(R.id.ratingLayout))
        view<RatingBar>(R.id.ratingBar).rating = stars
    }

    @Test
    fun ratingPicksTheMoodAndTheLink() {
        launch()
        // The submit button stays disabled until a rating is chosen, and back closes the panel
        // along with its background.
        view<View>(R.id.extendedFab2).performClick()
        assertFalse(view<View>(R.id.ratingSubmitButton).isEnabled)
        back()
        assertFalse(visible(R.id.ratingLayout) || visible(R.id.exitBackground))
        // Two stars choose the first mood image and title, and submitting opens the survey link.
        rate(2f)
        assertTrue(visible(R.id.ratingImage1) && !visible(R.id.ratingImage2) && !visible(R.id.ratingImage3))
        assertEquals(activity.getString(R.string.rating_title_1), view<TextView>(R.id.ratingTitleText).text.toString())
        assertTrue(view<View>(R.id.ratingSubmitButton).isEnabled)
        view<View>(R.id.ratingSubmitButton).performClick()
        assertEquals(activity.getString(R.string.surveylink), startedUrl())
        assertFalse(visible(R.id.ratingLayout))

        // Five stars choose the third mood image. The review link opens after asynchronous work,
        // so the loop idles and sleeps up to 50 times until an activity has started.
        rate(5f)
        assertTrue(visible(R.id.ratingImage3) && !visible(R.id.ratingImage1))
        view<View>(R.id.ratingSubmitButton).performClick()
        for (i in 0 until 50) { ShadowLooper.idleMainLooper(); if (shadowOf(activity).peekNextStartedActivity() != null) break; Thread.sleep(20) }
        assertEquals(activity.getString(R.string.reviewlink), startedUrl())
        assertFalse(visible(R.id.ratingLayout))
    }

    /**
     * Indexes of the 45 number keys whose background is no longer the default light grey. Each
     * background must be a ColorDrawable, or the cast throws.
     */
    private fun luckyKeys() = (0 until 45).filter {
        (activity.menuController.keyViews[it].background as ColorDrawable).color != android.graphics.Color.rgb(230, 230, 230)
    }

    @Test
    fun birthYearMarksSixLuckyNumbers() {
        launch()
        // The keys are laid out in order and labelled 1 to 45.
        assertEquals((1..45).map { it.toString() }, activity.menuController.keyViews.map { it.text.toString() })
        val spinner = view<Spinner>(R.id.birthYearSpinner)
        // Year entry 20 marks exactly six keys, and entry 0 marks none.
        spinner.setSelection(20)
        ShadowLooper.idleMainLooper()
        val lucky = luckyKeys()
        assertEquals(6, lucky.size)
        spinner.setSelection(0)
        ShadowLooper.idleMainLooper()
        assertEquals(0, luckyKeys().size)
        // Picking entry 20 again marks the same six keys, so the marking depends only on the
        // selected year. Entry 21 also gives six.
        spinner.setSelection(20)
        ShadowLooper.idleMainLooper()
        assertEquals(lucky, luckyKeys())
        spinner.setSelection(21)
        ShadowLooper.idleMainLooper()
        assertEquals(6, luckyKeys().size)
    }

    @Test
    fun brandShowsTheVersionAndOtherAppsLink() {
        launch()
        view<View>(R.id.menuImageButton).performClick()
        // Tapping the menu image shows a toast with the version in brackets before the title
        // string.
        assertEquals("(1.0) " + activity.getString(R.string.version_title), ShadowToast.getTextOfLatestToast())
        // The second floating button opens the other-apps link with ACTION_VIEW.
        view<View>(R.id.extendedFab1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.otherapplink), intent.dataString)
    }
}
