/*
 * Robolectric tests that drive MelmeNoActivity through clicks, touches and back presses. They
 * check its views, static fields, toasts, spoken text and media players. start resets the
 * activity's static fields and the three ad flags before building the activity, because statics
 * survive from one test to the next. It then reports the speech engine ready so that spoken text
 * can be checked. Most tests pick a level with startLevel and move on with answerRight, which
 * idles the main looper until the next question appears.
 */
package com.solnerix.wordmaster

import android.net.ConnectivityManager
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import common.MenuController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The learning jobs of the main screen: start, quiz, day results, alphabet chart, back, sound. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var activity: MelmeNoActivity

    @Before
    fun start() {
        // Static state left by earlier tests is reset before the activity reads it.
        MelmeNoActivity.usedIndices.clear()
        MelmeNoActivity.dayNumber = 2
        MelmeNoActivity.soundEnabled = true
        MelmeNoActivity.showWrongAnswers = true
        MelmeNoActivity.showCorrectAnswers = false
        // With all three flags cleared, ads count as allowed in every test.
        MenuController.isPremium = false
        MenuController.isRewarded = false
        MenuController.isPromocode = false
        activity = Robolectric.buildActivity(MelmeNoActivity::class.java).setup().get()
        // Runs the tasks that setup posted before any test step.
        ShadowLooper.idleMainLooper()
        // The speech engine reports that it is ready.
        shadowOf(MelmeNoActivity.mTts).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun visible(id: Int) = view<View>(id).visibility == View.VISIBLE
    /**
     * Maps 0..4 to the five answer tiles, in the same order as correctIndex and
     * choice0Text..choice4Text.
     */
    private fun choice(i: Int): MaterialTextView = view(intArrayOf(R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4)[i])
    /**
     * Null until something has been spoken; the sound test relies on this.
     */
    private fun spoken() = shadowOf(MelmeNoActivity.mTts).lastSpokenText

    private fun startLevel(radio: Int) {
        view<RadioButton>(radio).isChecked = true
        view<Button>(R.id.btnStart).performClick()
    }

    /** Answers the current question right and lets the tile fade until the next question shows. */
    private fun answerRight() {
        choice(MelmeNoActivity.correctIndex).performClick()
        // Three seconds of looper time cover the delay before the next question; questionCount
        // reaching 2 in the quiz test depends on it.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
    }

    @Test
    fun startsOnTheStartScreen() {
        // The start screen shows only reviewlayout, with the first level chosen and the sound item
        // present in the app bar.
        assertTrue(visible(R.id.reviewlayout))
        assertFalse(visible(R.id.levellayout) || visible(R.id.easylayout) || visible(R.id.imagelayout))
        assertTrue(view<RadioButton>(R.id.radio00).isChecked)
        assertTrue(visible(R.id.radio06) && visible(R.id.radio07))
        assertTrue(view<BottomAppBar>(R.id.bottomAppBar).menu.findItem(R.id.menuSound) != null)
    }

    @Test
    @Config(qualifiers = "ko")
    fun koreanLocaleHidesPronunciationAndChart() {
        // Under the ko qualifier, the pronunciation and chart choices are hidden while the default
        // choice stays checked.
        assertFalse(visible(R.id.radio06) || visible(R.id.radio07))
        assertTrue(view<RadioButton>(R.id.radio00).isChecked)
        // The Korean locale keeps every meaning of a word; other locales keep the first one.
        startLevel(R.id.radio01)
        assertTrue(MelmeNoActivity.meanings.any { it.contains(',') })
    }

    @Test
    fun quizDayCountsRightTapsOnceAndWrongTapsOnce() {
        startLevel(R.id.radio01)
        assertTrue(visible(R.id.levellayout))
        // The default locale gives one meaning per word, so none contains a comma, and each word
        // has a reading.
        assertTrue(MelmeNoActivity.meanings.none { it.contains(',') })
        assertEquals(MelmeNoActivity.words.size, MelmeNoActivity.readings.size)
        // The first question is already counted and shown when the level opens.
        assertEquals(1, MelmeNoActivity.questionCount)
        assertTrue(view<TextView>(R.id.answerPictureTextView).text.isNotEmpty())

        val right = MelmeNoActivity.correctIndex
        val expected = listOf(MelmeNoActivity.choice0Text, MelmeNoActivity.choice1Text, MelmeNoActivity.choice2Text,
            MelmeNoActivity.choice3Text, MelmeNoActivity.choice4Text)[right]
        // The second tap on the same tile must not count again, so correctCount and correctWords
        // both stay at 1.
        choice(right).performClick()
        choice(right).performClick()
        assertEquals(1, MelmeNoActivity.correctCount)
        assertEquals(1, MelmeNoActivity.correctWords.size)
        assertEquals(expected, spoken())
        // The toast text varies, so it is compared against all five correct_answer_word_N strings,
        // found by reflection on R.string.
        assertTrue(ShadowToast.getTextOfLatestToast() in (1..5).map {
            activity.getString(R.string::class.java.getField("correct_answer_word_$it").getInt(null))
        })
        // The score reads "..." until the day is finished.
        assertEquals("...", view<TextView>(R.id.scorePercent).text.toString())
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(2, MelmeNoActivity.questionCount)

        // A wrong tap: recorded once, greyed, and a later right tap no longer counts.
        val wrong = (MelmeNoActivity.correctIndex + 1) % 5
        // (correctIndex + 1) % 5 is always a different tile; for example, a correct index of 4
        // gives tile 0. Tapping it twice must record only one wrong word.
        choice(wrong).performClick()
        choice(wrong).performClick()
        assertEquals(activity.getString(R.string.sound_wrong_answer_word), ShadowToast.getTextOfLatestToast())
        assertEquals(1, MelmeNoActivity.wrongWords.size)
        // The wrong tile is greyed with a ColorDrawable of exactly this color.
        assertEquals(0xCC606060.toInt(), (choice(wrong).background as android.graphics.drawable.ColorDrawable).color)
        // Once a question has had a wrong tap, its right tap no longer raises correctCount.
        answerRight()
        assertEquals(1, MelmeNoActivity.correctCount)

        // Questions three to five are answered right, giving 4 right out of 5, which is shown as
        // 80.0%.
        answerRight()
        answerRight()
        // The last tap is not followed by idling, so the score is read straight after the fifth
        // answer.
        choice(MelmeNoActivity.correctIndex).performClick()
        assertEquals("80.0%", view<TextView>(R.id.scorePercent).text.toString())
    }

    @Test
    fun dayResultsShowSectionsReadAloudAndContinue() {
        val players = ArrayList<ShadowMediaPlayer>()
        // Every created MediaPlayer gets default media info so it can be prepared, and each one is
        // collected so its state can be checked later.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        startLevel(R.id.radio02)
        // (correctIndex + 2) % 5 is a wrong tile; the word shown at that moment is the day's only
        // wrong answer.
        choice((MelmeNoActivity.correctIndex + 2) % 5).performClick()
        val wrongWord = MelmeNoActivity.currentWord
        // Five right taps, the first on the question just missed, finish the day.
        repeat(5) { answerRight() }
        assertTrue(visible(R.id.easylayout))
        assertEquals("Continue to DAY 2", view<Button>(R.id.btnNext).text.toString())
        val result = view<TextView>(R.id.resultTextView)
        // The checkboxes start from the static flags set in start: wrong answers shown, correct
        // answers hidden.
        assertTrue(view<CheckBox>(R.id.showIncorrectCheckBox).isChecked)
        assertFalse(view<CheckBox>(R.id.showCorrectCheckBox).isChecked)
        assertTrue(result.text.contains("${activity.getString(R.string.wrong_answers)} (1)"))
        assertFalse(result.text.contains(activity.getString(R.string.correct)))

        // The list is read aloud: outside the Korean locale the meaning first, then the word.
        val spokenList = shadowOf(MelmeNoActivity.mTts).spokenTextList
        assertEquals(listOf(MelmeNoActivity.wrongMeanings[0], wrongWord), spokenList.takeLast(2))

        // Checking the correct box adds its section with 4 words; unchecking the wrong box removes
        // its section; the last click turns it back on.
        view<CheckBox>(R.id.showCorrectCheckBox).performClick()
        assertTrue(result.text.contains("${activity.getString(R.string.correct)} (4)"))
        view<CheckBox>(R.id.showIncorrectCheckBox).performClick()
        assertFalse(result.text.contains(activity.getString(R.string.wrong_answers)))
        view<CheckBox>(R.id.showIncorrectCheckBox).performClick()

        view<Button>(R.id.btnNext).performClick()
        assertTrue(visible(R.id.levellayout))
        // Continue advances dayNumber, empties both word lists and returns to the quiz.
        assertEquals(3, MelmeNoActivity.dayNumber)
        assertEquals(0, MelmeNoActivity.wrongWords.size + MelmeNoActivity.correctWords.size)
        // questionCount is not reset by Continue; it reads 6.
        assertEquals(6, MelmeNoActivity.questionCount)
        // Continue's new wrong-answer player replaced the released one.
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.PREPARED), players.map { it.state })
    }

    @Test
    fun pronunciationLevelShowsReadings() {
        startLevel(R.id.radio06)
        // The pronunciation level sets selectedLevel to -1.
        assertEquals(-1, MelmeNoActivity.selectedLevel)
        val question = view<TextView>(R.id.answerPictureTextView).text.toString()
        // The first question is flipped: it shows a reading and offers the hangul.
        assertTrue(question, question.matches(Regex("\\[[a-z-]+]")))
        // The reading shown belongs to the current meaning and is found at the same index in
        // readings.
        val reading = MelmeNoActivity.readings[MelmeNoActivity.meanings.indexOf(MelmeNoActivity.currentMeaning)]
        assertEquals(reading, question)
        assertEquals(MelmeNoActivity.currentMeaning, listOf(MelmeNoActivity.choice0Text, MelmeNoActivity.choice1Text,
            MelmeNoActivity.choice2Text, MelmeNoActivity.choice3Text, MelmeNoActivity.choice4Text)[MelmeNoActivity.correctIndex])
        answerRight()
        // The next question puts readings on the tiles, so their text starts with a bracket.
        assertTrue(view<TextView>(R.id.number0).text.toString().startsWith("["))
    }

    private fun touch(target: View, action: Int, x: Float, y: Float) {
        // A single-pointer event with equal down and event times, passed straight to the
        // activity's onTouch instead of going through view dispatch.
        val event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
        activity.onTouch(target, event)
    }

    @Test
    fun alphabetChartTapShowsAndSpeaksTheCell() {
        startLevel(R.id.radio07)
        assertTrue(visible(R.id.imagelayout))
        val scroll = view<View>(R.id.hScroll)
        val scale = activity.resources.displayMetrics.heightPixels / 2960f
        // Column 2 of row 1 (under the header row) is 갸, "gya".
        val x = 50f * scale + 2.5f * 267f * scale
        val y = 2.5f * 167f * scale - 150f * scale
        // A down, move and up at the same point act as a tap. The tap toasts the syllable with its
        // romanisation and speaks the syllable alone.
        touch(scroll, MotionEvent.ACTION_DOWN, x, y)
        touch(scroll, MotionEvent.ACTION_MOVE, x, y)
        touch(scroll, MotionEvent.ACTION_UP, x, y)
        assertEquals(" 갸 \n (gya) ", ShadowToast.getTextOfLatestToast())
        assertEquals("갸", spoken())
    }

    @Test
    fun alphabetChartPinchZoomsBetweenOneAndTwo() {
        startLevel(R.id.radio07)
        val picture = view<ShapeableImageView>(R.id.levelPicture)
        // The width right after the chart opens is the zoom-1 base that every assertion compares
        // against.
        val baseWidth = (picture.layoutParams as FrameLayout.LayoutParams).width
        fun pinch(distance: Float) {
            val props = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
            val coords = Array(2) { MotionEvent.PointerCoords().apply { x = 10f + it * distance; y = 100f } }
            val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
            activity.onTouch(view(R.id.hScroll), event)
        }
        // The first pinch sets the reference spread: 150 over 100 zooms to 1.5, 1000 goes past the
        // cap and holds at 2, and 10 drops to the minimum of 1.
        pinch(100f)
        pinch(150f)
        // Compared within 2 pixels, since the width is rounded to a whole number.
        assertEquals((baseWidth * 1.5f).toInt().toFloat(), (picture.layoutParams as FrameLayout.LayoutParams).width.toFloat(), 2f)
        pinch(1000f)
        assertEquals(baseWidth * 2, (picture.layoutParams as FrameLayout.LayoutParams).width, 2)
        pinch(10f)
        assertEquals(baseWidth, (picture.layoutParams as FrameLayout.LayoutParams).width, 2)
    }

    /**
     * Integer comparison within a tolerance; the failure message shows both values.
     */
    private fun assertEquals(expected: Int, actual: Int, delta: Int) = assertTrue("$expected ~ $actual", kotlin.math.abs(expected - actual) <= delta)

    @Test
    fun backReturnsThroughTheScreensAndTwoPressesFinish() {
        startLevel(R.id.radio01)
        repeat(5) { answerRight() }
        assertTrue(visible(R.id.easylayout))
        // Back goes from the results to the quiz, then to the start screen; from the chart it also
        // returns to the start screen.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(visible(R.id.levellayout))
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(visible(R.id.reviewlayout))
        startLevel(R.id.radio07)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(visible(R.id.reviewlayout))

        // Offline, no exit panel: the first press asks again, the second within 3 s finishes.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // A capabilities object with no transports makes the active network count as offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertFalse(visible(R.id.exitLayout))
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun soundItemTogglesSpeechAndItsIcon() {
        val menu = view<BottomAppBar>(R.id.bottomAppBar).menu
        // The first toggle turns sound off and switches the icon; with sound off, a right answer
        // speaks nothing.
        menu.performIdentifierAction(R.id.menuSound, 0)
        assertFalse(MelmeNoActivity.soundEnabled)
        assertEquals(R.drawable.ic_volume_off_black_24dp, shadowOf(menu.findItem(R.id.menuSound).icon).createdFromResId)
        startLevel(R.id.radio01)
        answerRight()
        assertEquals(null, spoken())
        // A second toggle turns sound back on and restores the volume-up icon.
        menu.performIdentifierAction(R.id.menuSound, 0)
        assertTrue(MelmeNoActivity.soundEnabled)
        assertEquals(R.drawable.ic_volume_up_black_24dp, shadowOf(menu.findItem(R.id.menuSound).icon).createdFromResId)
    }
}
