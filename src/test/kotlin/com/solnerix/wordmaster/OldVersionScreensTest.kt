/*
 * Robolectric tests for the older quiz, its review screen, the alphabet lesson and the quiz's
 * options menu. These screens share state through static fields on the quiz and review activities
 * and through the main activity's static speech engine. reset() therefore builds the main activity
 * first, reports a successful engine start, and clears the counters, sound flag and answer lists
 * before each test. Timers inside the screens are driven by idling the main looper, and speech is
 * read back from the speech engine's shadow.
 */
package com.solnerix.wordmaster

import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The other version's screens: the older quiz, its review, the alphabet lesson and the menu. */
@RunWith(RobolectricTestRunner::class)
class OldVersionScreensTest {
    /**
     * Building the main activity creates the static speech engine, and calling its init listener
     * with SUCCESS lets the other screens speak.
     */
    @Before
    fun reset() {
        // These screens speak through the main screen's speech engine.
        Robolectric.buildActivity(MelmeNoActivity::class.java).setup()
        shadowOf(MelmeNoActivity.mTts).onInitListener.onInit(TextToSpeech.SUCCESS)
        // The question counter, score and answer lists are static, so a previous test's round
        // would carry over without this.
        WordQuizActivity.questionCount = 0
        WordQuizActivity.correctScore = 0
        WordQuizActivity.soundOn = true
        WordQuizActivity.shownIndices.clear()
        for (list in listOf(WordQuizActivity.wrongEnglish, WordQuizActivity.wrongKorean, WordQuizActivity.wrongSign,
            WordQuizActivity.rightEnglish, WordQuizActivity.rightKorean, WordQuizActivity.rightSign)) list.clear()
    }

    /**
     * The text most recently passed to the speech engine.
     */
    private fun spoken() = shadowOf(MelmeNoActivity.mTts).lastSpokenText
    /**
     * Maps option index 0 to 4 to the five answer views; any other index throws.
     */
    private fun option(activity: WordQuizActivity, i: Int): TextView =
        activity.findViewById(intArrayOf(R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5)[i])
    /**
     * The static option strings, in the same order as the views.
     */
    private fun optionText(i: Int) = listOf(WordQuizActivity.option1Text, WordQuizActivity.option2Text,
        WordQuizActivity.option3Text, WordQuizActivity.option4Text, WordQuizActivity.option5Text)[i]

    @Test
    fun quizRoundScoresAndOpensTheReviewAfterFiveQuestions() {
        // setup() shows the first question, so the counter is already 1.
        val activity = Robolectric.buildActivity(WordQuizActivity::class.java).setup().get()
        assertEquals(1, WordQuizActivity.questionCount)
        // Picks the next option after the correct one, wrapping with % 5 (correct 4 gives 0), so
        // it is always wrong.
        val wrong = (WordQuizActivity.correctIndex + 1) % 5
        // A second tap on the same wrong option shows the wrong-answer toast, but the list still
        // holds one entry.
        option(activity, wrong).performClick()
        option(activity, wrong).performClick()
        assertEquals(activity.getString(R.string.wrong1), ShadowToast.getTextOfLatestToast())
        assertEquals(1, WordQuizActivity.wrongKorean.size)
        // Each correct tap speaks the chosen option and shows "..." until the 3-second timer moves
        // on. The missed first question never scores, so the score after question q is q-1 (0, 1,
        // 2, 3, 4).
        for (q in 1..5) {
            val right = WordQuizActivity.correctIndex
            option(activity, right).performClick()
            assertEquals(optionText(right), spoken())
            assertEquals(if (q == 1) 0 else q - 1, WordQuizActivity.correctScore)
            if (q < 5) assertEquals("...", activity.findViewById<TextView>(R.id.textViewS).text.toString())
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        }
        // Four of five correct gives "80.0%". After the fifth question the review opens and the
        // quiz finishes.
        assertEquals("80.0%", activity.findViewById<TextView>(R.id.textViewS).text.toString())
        assertEquals(WordReviewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rightAnswerLeftBeforeItsTimerMovesOnOnceOnReturn() {
        // Leaving the screen after a right answer stops the pending move: 11 seconds pass with no
        // new question, and start() moves on exactly once.
        val controller = Robolectric.buildActivity(WordQuizActivity::class.java).setup()
        option(controller.get(), WordQuizActivity.correctIndex).performClick()
        controller.pause().stop()
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        assertEquals(1, WordQuizActivity.questionCount)
        controller.start()
        assertEquals(2, WordQuizActivity.questionCount)
    }

    @Test
    fun reviewShowsSectionsAndContinuesAfterTheInterstitial() {
        // One wrong and one right entry are seeded by hand; the index in each list pairs the three
        // fields of an entry.
        WordQuizActivity.wrongEnglish.add("window"); WordQuizActivity.wrongKorean.add("창문"); WordQuizActivity.wrongSign.add("[chang-mun]")
        WordQuizActivity.rightEnglish.add("water"); WordQuizActivity.rightKorean.add("물"); WordQuizActivity.rightSign.add("[mul]")
        // Start with only the wrong-answer section shown.
        WordReviewActivity.showWrongAnswers = true
        WordReviewActivity.showRightAnswers = false
        val controller = Robolectric.buildActivity(WordReviewActivity::class.java).setup()
        val activity = controller.get()
        val text = activity.findViewById<TextView>(R.id.textReview)
        // A wrong entry is written as three lines: the Korean word, its sign, then the English
        // word.
        assertTrue(text.text.contains("창문\n[chang-mun]\nwindow"))
        assertFalse(text.text.contains("water"))
        // Ticking the second box adds the right-answer section, with its entry count in brackets.
        activity.findViewById<CheckBox>(R.id.checkBox2).performClick()
        assertTrue(text.text.contains(activity.getString(R.string.rightanswer) + " (1)"))
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(shadowOf(MelmeNoActivity.mTts).spokenTextList.contains("창문"))
        // The toggle's reading timer replaced the first one: one word half per tick.
        assertEquals(2, WordReviewActivity.tickCount)
        // With the wrong section hidden, the right answer being read is the one highlighted.
        activity.findViewById<CheckBox>(R.id.checkBox1).performClick()
        ShadowLooper.idleMainLooper()
        val shown = text.text as Spanned
        // Highlighted parts carry a 1.3 size span. Exactly two are expected, the right entry's
        // Korean and English words, compared after trimming.
        assertEquals(listOf("물", "water"), shown.getSpans(0, shown.length, RelativeSizeSpan::class.java)
            .filter { it.sizeChange == 1.3f }.map { shown.substring(shown.getSpanStart(it), shown.getSpanEnd(it)).trim() })
        // Reading stops while the screen is stopped.
        controller.pause().stop()
        // While stopped, a full second passes without the tick count changing. start() resumes
        // reading.
        val ticks = WordReviewActivity.tickCount
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(ticks, WordReviewActivity.tickCount)
        controller.start()

        // The button text carries the next day number.
        val next = activity.findViewById<Button>(R.id.closeButton)
        val day = WordReviewActivity.nextDay
        assertEquals("Continue to DAY $day", next.text.toString())
        // Drains every intent already started, so the next read sees only what the click starts.
        while (shadowOf(activity).nextStartedActivity != null) continue
        next.performClick()
        // The loaded interstitial shows; once it closes the next day's quiz opens, with the lists
        // cleared.
        assertEquals(0, WordQuizActivity.wrongKorean.size + WordQuizActivity.rightKorean.size)
        assertEquals(WordQuizActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // Continuing moves the stored day on by one.
        assertEquals(day + 1, WordReviewActivity.nextDay)
    }

    @Test
    fun lessonTapShowsAndSpeaksTheSyllable() {
        val activity = Robolectric.buildActivity(WordLessonActivity::class.java).setup().get()
        val scroll = activity.findViewById<View>(R.id.scrollHorizontal)
        // Coordinates are scaled by the screen height over 2960. At a scale of 1 the touch lands
        // at x 717.5, y 267.5.
        val scale = activity.resources.displayMetrics.heightPixels / 2960f
        val x = 50f * scale + 2.5f * 267f * scale
        val y = 2.5f * 167f * scale - 150f * scale
        // Down, move and up go straight to the activity's touch handler, and the up event is what
        // selects the syllable.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            activity.onTouch(scroll, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
        }
        // The toast shows the syllable with its romanisation, and the same syllable is spoken.
        assertEquals(" 갸 \n (gya) ", ShadowToast.getTextOfLatestToast())
        assertEquals("갸", spoken())
    }

    @Test
    fun optionsMenuOpensLinksLicencesAndTogglesSound() {
        val activity = Robolectric.buildActivity(WordQuizActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        // Each menu item opens its link. nextStartedActivity takes the intent off the queue, so
        // each pass checks only its own item.
        for ((item, link) in listOf(R.id.add_menu1 to R.string.otherapplink, R.id.add_menu2 to R.string.reviewlink,
            R.id.add_menu3 to R.string.surveylink, R.id.add_menu3b to R.string.privacypolicyurl)) {
            shadow.clickMenuItem(item)
            assertEquals(activity.getString(link), shadow.nextStartedActivity.dataString)
        }
        shadow.clickMenuItem(R.id.add_menu3c)
        // The licences item starts the library's licence screen, and its title is the licence
        // string plus the version.
        val licences = Robolectric.buildActivity(OssLicensesMenuActivity::class.java, shadow.nextStartedActivity).setup().get()
        assertEquals(activity.getString(R.string.licensestr) + " (Ver 1.0)", licences.title.toString())

        // The volume item flips the static sound flag on each tap.
        shadow.clickMenuItem(R.id.add_volume)
        assertFalse(WordQuizActivity.soundOn)
        shadow.clickMenuItem(R.id.add_volume)
        assertTrue(WordQuizActivity.soundOn)
    }
}
