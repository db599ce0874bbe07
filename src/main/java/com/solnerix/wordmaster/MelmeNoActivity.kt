/*
 * Runs a vocabulary quiz in one activity. It loads word lists from raw resources, asks five-choice
 * questions, scores the answers, shows a results screen after every fifth question, and offers a
 * zoomable Hangul chart that shows and speaks the syllable in a tapped cell. The start, quiz,
 * results and chart layouts share the screen with a purchase panel, and the handlers switch
 * between them only by setting visibility, so whichever layout is visible is the screen state that
 * onClick and the back handler branch on. Quiz state lives in companion fields shared by onClick,
 * nextQuestion, loadWordLists and buildResultText, and the word, meaning and reading lists must
 * stay parallel by index. onCreate has to run first: it binds the MenuController, registers the
 * launchers and the back callback, prepares ads and listeners, and creates the shared TextToSpeech
 * on the first launch.
 */
package com.solnerix.wordmaster

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.text.SpannableStringBuilder
import android.text.method.ScrollingMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import callbacks.ActivityResultHandler
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams
import com.solnerix.crispylib.MyFirebaseMessagingService
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import common.BannerLayoutListener
import common.BaseController
import common.ControllerActionListener
import common.ControllerCallback
import common.ExitAdLayoutListener
import common.ExitButtonClickListener
import common.ExitButtonsRevealRunnable
import common.ExitPanelReadyRunnable
import common.ExitPanelResetRunnable
import common.ExtendedFabClickListener
import common.FabClickListener
import common.MenuController
import common.MenuImageButtonClickListener
import common.NotificationPermissionCallback
import common.NotificationThread
import common.PanelCancelClickListener
import common.PremiumExtraClickListener
import common.ProductClickListener0
import common.ProductClickListener1
import common.ProductClickListener2
import common.ProductClickListener3
import common.RatingChangeListener
import common.RatingSubmitClickListener
import common.RootViewFabClickListener
import common.SerialTextWatcher
import common.SpanTextBuilder
import consent.ConsentErrorListener
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import app.melmeno.listeners.AutoSpeakToggleListener
import app.melmeno.listeners.TokenRefreshListener
import app.melmeno.listeners.MediaPreparedListener
import app.melmeno.listeners.ShowHintToggleListener
import app.melmeno.listeners.TtsInitListener
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MelmeNoActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener, OnUserEarnedRewardListener {
    /**
     * Wraps the shared mTts. speak stops any current utterance before checking the sound setting,
     * so turning sound off still silences speech that is already playing. Every path into mTts
     * passes a speechAvailable check first.
     */
    object SpeechHelper {

        /**
         * Speech is skipped entirely while speechAvailable is false. Because stop() runs before
         * the utterance is queued with QUEUE_ADD, the queue holds at most the new text, even
         * though the mode is add rather than flush.
         */
        fun speak(s: String, isKorean: Boolean) {
            if (!speechAvailable) // 오디오가 가능한 환경인지 여부
                return
            stop()
            if (!soundEnabled)
                return

            // Pronunciation mode (-1) always speaks Korean at a rate of 0.2. The other modes pick
            // the locale from isKorean and use a rate of 0.95.
            if (selectedLevel == -1) {
                tts().setLanguage(Locale.KOREAN)
                tts().setPitch(1.0f)
                tts().setSpeechRate(0.2f)    // 음성 속도
            } else {
                tts().setLanguage(if (isKorean) Locale.KOREAN else Locale.US)
                tts().setPitch(1.0f)
                tts().setSpeechRate(0.95f)    // 음성 속도
            }

            // 실제 말 하기
            val utteranceid = "0"
            // Every utterance uses the same fixed id, so a listener cannot tell utterances apart
            // by id.
            tts().speak(s, TextToSpeech.QUEUE_ADD, null, utteranceid)

        }

        /**
         * Checks speechAvailable first, so mTts, which is lateinit and assigned in onCreate, is
         * only touched once that flag is true.
         */
        fun stop() {
            if (speechAvailable && tts().isSpeaking) {
                tts().stop()
            }
        }

        /**
         * Throws if mTts has not been assigned yet. Within this class, speak and stop reach it
         * only after checking speechAvailable.
         */
        fun tts(): TextToSpeech {
            return mTts
        }
    }

    /**
     * Installed on the MenuController in onCreate. It stops speech while an ad is on screen and
     * does nothing when the ad is dismissed.
     */
    class AdsListener : MenuController.AdsCallback() {
        override fun onAdShowing() {
            SpeechHelper.stop()
        }

        override fun onAdDismissed() {
        }
    }

    /**
     * Assigned in initImageZoom. onTouch uses both of them, so the chart must be opened through
     * initImageZoom before any touch arrives on these views.
     */
    lateinit var hScroll: HorizontalScrollView
    lateinit var vScroll: ScrollView

    /**
     * Pointer position from the previous onTouch call. One-finger drags scroll by the difference
     * between that and the current position.
     */
    private var prevTouchX  = 0f
    private var prevTouchY  = 0f
    private var touchX      = 0f
    private var touchY      = 0f
    /**
     * Midpoint of the two fingers and the scroll offsets recorded at the previous pinch step. They
     * keep the content point under the fingers in place while zooming.
     */
    private var pinchCenterX      = 0f
    private var pinchCenterY      = 0f
    private var scrollStartX      = 0
    private var scrollStartY      = 0
    /**
     * Gesture state. scrolling is set on the first one-finger move and pinching on the first
     * two-finger move, and ACTION_UP clears both.
     */
    private var scrolling   = false
    private var pinching    = false
    /**
     * Set on the first move event, not on the actual touch-down. ACTION_UP treats the gesture as a
     * tap if it ends within 100 ms of that time.
     */
    private var touchDownTime = 0L
    private var imageView: ShapeableImageView? = null

    /**
     * Wrong-answer sound. Each loadWordLists call recreates it, and onDestroy releases it. It
     * stays null if MediaPlayer.create fails.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Holds the squared distance between the fingers, not the distance itself. It starts at 1 so
     * that a ratio is defined before the first pinch baseline is recorded.
     */
    private var pinchDistance   = 1.0f
    /**
     * Zoom factor relative to baseScale, clamped during pinches to the range minZoom..maxZoom,
     * that is 1 to 2.
     */
    private var zoomScale     = 1.0f
    /**
     * Set in initImageZoom to the screen height divided by the bitmap width. For example, a 2400
     * px tall screen and a 1200 px wide bitmap give 2.0, so at zoom 1 the image is exactly as wide
     * as the screen is tall.
     */
    var baseScale: Float = 1.0f // 기본 이미지 스케일 (초기 표시 기준)
    val minZoom: Float = 1.0f
    val maxZoom: Float = 2.0f

    /**
     * Seeded from the clock and used only to pick the praise message. The question and slot picks
     * in nextQuestion use the default Random instead.
     */
    private val random = Random(System.currentTimeMillis())

    /**
     * Handles back in this order. A visible rating overlay closes first, then the purchase panel,
     * then the results screen, which continues the quiz. From the start screen it runs the exit
     * flow, and from the quiz or the chart it returns to the start screen.
     */
    val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val activity = this@MelmeNoActivity
            val controller = activity.menuController
            // Back does nothing until onCreate sets isRunning, and again after onDestroy clears
            // it.
            if (!controller.isRunning) return
            val exitBackground = controller.requireActivity().findViewById<ImageView>(R.id.exitBackground)
            val ratingLayout = controller.requireActivity().findViewById<LinearLayout>(R.id.ratingLayout)
            // Closing the rating overlay uses a delayed transition on the root view, hides the
            // dimmed background and refreshes the banner ad.
            if (ratingLayout.visibility == View.VISIBLE) {
                val rootView = controller.requireActivity().window.decorView.rootView as ViewGroup
                TransitionManager.beginDelayedTransition(rootView, null)
                ratingLayout.visibility = View.GONE
                exitBackground.visibility = View.GONE
                controller.refreshBannerAd()
                return
            }
            val easylayout: LinearLayout = activity.findViewById<LinearLayout>(R.id.easylayout)
            val levellayout: LinearLayout = activity.findViewById<LinearLayout>(R.id.levellayout)
            val reviewlayout: LinearLayout = activity.findViewById<LinearLayout>(R.id.reviewlayout)
            val imagelayout: LinearLayout = activity.findViewById<LinearLayout>(R.id.imagelayout)
            val frLayout: LinearLayout = activity.findViewById<LinearLayout>(R.id.frLayout)
            if (frLayout.visibility == View.VISIBLE) {
                activity.showPanel(false)
            } else if (easylayout.visibility == View.VISIBLE) {
                easylayout.visibility = View.GONE
                levellayout.visibility = View.VISIBLE
                reviewlayout.visibility = View.GONE
                imagelayout.visibility = View.GONE
                SpeechHelper.stop()
                activity.loadWordLists()
                activity.nextQuestion()
            } else if (levellayout.visibility != View.VISIBLE && imagelayout.visibility != View.VISIBLE) {
                val exitController = activity.menuController
                if (!exitController.isRunning) return
                val exitDim = exitController.requireActivity().findViewById<ImageView>(R.id.exitBackground)
                val exitLayoutRef = Ref.ObjectRef<LinearLayout>()
                exitLayoutRef.element = exitController.requireActivity().findViewById(R.id.exitLayout)
                // 광고를 보여줄 수 있을 때(광고 제거 안 됨, 네트워크 연결됨)만 종료 패널을 띄운다
                var adsAvailable = !MenuController.isPremium && !MenuController.isRewarded && !MenuController.isPromocode
                // Below API 23 the network test is skipped, so ads count as available whenever no
                // ad-removal flag is set.
                if (adsAvailable) {
                    val activity1 = exitController.requireActivity()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val manager = activity1.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                        adsAvailable = networkCapabilities != null &&
                                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    }
                }
                // With ads available, back toggles the exit panel instead of exiting.
                // exitPanelAnimating blocks a new toggle while it is true, and the runnables
                // posted below receive the controller after 300 ms or 1200 ms.
                if (adsAvailable) {
                    if (exitLayoutRef.element.visibility == View.VISIBLE) {
                        if (!exitController.exitPanelAnimating) {
                            exitLayoutRef.element.visibility = View.GONE
                            exitDim.visibility = View.GONE
                            exitController.exitPanelAnimating = true
                            Handler(Looper.getMainLooper()).postDelayed(ExitPanelResetRunnable(exitController), 300L)
                            exitController.refreshBannerAd()
                        }
                        return
                    }
                    if (!exitController.exitPanelAnimating) {
                        // The exit AdView is created and attached only the first time the panel
                        // opens. A layout listener gets the progress indicator and the container,
                        // and later openings only refresh the existing ad.
                        if (exitController.isFirstExitAd) {
                            val indicator = exitController.requireActivity()
                                .findViewById<CircularProgressIndicator>(R.id.exitAdProgress)
                            exitController.exitAdView = AdView(exitController.requireActivity())
                            val containerRef = Ref.ObjectRef<LinearLayout>()
                            containerRef.element = exitController.requireActivity().findViewById(R.id.exitAdContainer)
                            containerRef.element.addView(exitController.exitAdView)
                            containerRef.element.viewTreeObserver
                                .addOnGlobalLayoutListener(ExitAdLayoutListener(exitController, indicator, containerRef))
                            exitController.isFirstExitAd = false
                        } else {
                            exitController.refreshExitAd()
                        }
                        exitDim.visibility = View.VISIBLE
                        val exitButton = exitController.requireActivity().findViewById<MaterialButton>(R.id.exitButton)
                        val exitCloseButton = exitController.requireActivity()
                            .findViewById<FloatingActionButton>(R.id.exitCloseButton)
                        exitLayoutRef.element.visibility = View.VISIBLE
                        // The exit and close buttons start invisible and are handed to a runnable
                        // posted 800 ms later, so the panel first appears with only the ad area.
                        // The controller runnable follows at 1200 ms.
                        exitButton.visibility = View.INVISIBLE
                        exitCloseButton.visibility = View.INVISIBLE
                        exitController.exitPanelAnimating = true
                        Handler(Looper.getMainLooper())
                            .postDelayed(ExitButtonsRevealRunnable(exitLayoutRef, exitButton, exitCloseButton), 800L)
                        Handler(Looper.getMainLooper()).postDelayed(ExitPanelReadyRunnable(exitController), 1200L)
                    }
                    return
                }
                // Without ads, a second back press within 3000 ms of the stored time finishes the
                // activity. For example, presses at 10,000 and 12,500 ms of elapsed time are 2,500
                // ms apart, which is less than 3,000, so the second press exits.
                if (SystemClock.elapsedRealtime() - exitController.lastBackPressTime < 3000L) {
                    exitController.requireActivity().finish()
                } else {
                    val snackbar = Snackbar.make(
                        exitController.requireActivity(),
                        exitController.requireActivity().window.decorView.rootView,
                        exitController.requireActivity().getString(R.string.press_back_again),
                        Snackbar.LENGTH_SHORT
                    )
                    // The snackbar is anchored to the view whose id onCreate stores in
                    // anchorViewId, the bottom app bar, so it appears above that bar.
                    snackbar.setAnchorView(exitController.requireActivity().findViewById<View>(exitController.anchorViewId))
                    snackbar.show()
                    exitController.lastBackPressTime = SystemClock.elapsedRealtime()
                }
            } else {
                easylayout.visibility = View.GONE
                levellayout.visibility = View.GONE
                reviewlayout.visibility = View.VISIBLE
                imagelayout.visibility = View.GONE
            }
        }
    }

    /**
     * Controller for ads, billing, panels and the exit UI. onCreate assigns this activity to it
     * before any requireActivity() call made below.
     */
    val menuController = MenuController()
    val adsListener = AdsListener()

    /**
     * Quiz state is kept in the companion, so it is shared by every instance and outlives a
     * recreated activity. The start branch of onClick resets the lists, counters, locks and
     * current texts, but it leaves usedIndices, dayNumber, the Hangul tables and the TTS fields
     * alone.
     */
    companion object {
        var questionCount: Int = 0         // 현재 문제 번호
        var correctIndex: Int = 0          // 정답의 인덱스 (0~4)
        var correctCount: Int = 0          // 정답 개수

        // Becomes true once any wrong slot is tapped for the current question. After that a
        // correct tap no longer scores, and the word is recorded as wrong only once.
        var answerWrong = false
        // One lock per slot, so each slot reacts to at most one tap per question. nextQuestion and
        // the start branch clear them.
        var choice0Locked = false
        var choice1Locked = false
        var choice2Locked = false
        var choice3Locked = false
        var choice4Locked = false

        // Values 0..5 select a word list, -1 is pronunciation mode and -2 is the chart.
        // loadWordLists loads word_list_5 for any value outside -1..4.
        var selectedLevel: Int = 0
        @JvmField var showCorrectAnswers = false
        @JvmField var showWrongAnswers = true
        // Created once per process in onCreate, while firstLaunch is still true. SpeechHelper is
        // the only code here that uses it.
        lateinit var mTts: TextToSpeech
        @JvmField var speechAvailable = false
        // words, meanings and readings are parallel: index i in each list describes the same
        // entry, and nextQuestion reads all three with one index.
        var words: ArrayList<String> = arrayListOf()
        var meanings: ArrayList<String> = arrayListOf()
        var readings: ArrayList<String> = arrayListOf()
        // Parallel lookup tables loaded once. romanJamo[m] is the romanization used for the
        // character hangulJamo[m].
        var hangulJamo: ArrayList<String> = arrayListOf()
        var romanJamo: ArrayList<String> = arrayListOf()
        // Three parallel lists per outcome, with one entry added per scored question.
        // buildResultText walks them with a shared index.
        var correctWords: ArrayList<String> = arrayListOf()
        var correctMeanings: ArrayList<String> = arrayListOf()
        var correctReadings: ArrayList<String> = arrayListOf()
        var wrongWords: ArrayList<String> = arrayListOf()
        var wrongMeanings: ArrayList<String> = arrayListOf()
        var wrongReadings: ArrayList<String> = arrayListOf()

        var soundEnabled: Boolean = true
        // Every nextQuestion call reads this value and then flips it, so questions alternate
        // direction, and the first question after a start uses true. After the flip, the stored
        // value is the opposite of the current question's direction, which is why onClick passes
        // !questionsFlipped as the Korean flag.
        var questionsFlipped: Boolean = true

        // Cleared after a correct tap, so further taps are ignored while ColorFadeTimer runs.
        // nextQuestion sets it again.
        var answerEnabled: Boolean = true

        // startTextAnimation resets it to 0. buildResultText enlarges the entry at reviewTotal /
        // 2, counting the wrong entries first and then the correct ones.
        var reviewTotal = 0
        var currentMeaning: String = ""
        var currentWord: String = ""
        var currentReading: String = ""
        // Plain text spoken for each slot. In pronunciation mode these hold meanings while the
        // slots display readings.
        var choice0Text: String = ""
        var choice1Text: String = ""
        var choice2Text: String = ""
        var choice3Text: String = ""
        var choice4Text: String = ""

        // Entries already asked. Only the Continue button on the results screen clears it.
        var usedIndices = ArrayList<Int>()

        // Shown on the Continue button as the next day's number. It starts at 2 and goes up by one
        // on each press of that button.
        var dayNumber = 2

        // Guards the creation of the TTS engine, so later onCreate calls reuse mTts.
        var firstLaunch = true
    }


    /**
     * One handler serves the Continue button, the question and choice views, and the start button.
     * The visible layout decides the branch, and only the quiz branch looks at the view id.
     */
    override fun onClick(view: View) {
        val easylayout: LinearLayout = findViewById<LinearLayout>(R.id.easylayout)
        val levellayout: LinearLayout = findViewById<LinearLayout>(R.id.levellayout)
        val reviewlayout: LinearLayout = findViewById<LinearLayout>(R.id.reviewlayout)
        val imagelayout: LinearLayout = findViewById<LinearLayout>(R.id.imagelayout)
        // Continue button: clears the review lists and usedIndices, empties the result text and
        // advances dayNumber, then shows the quiz with the current word list.
        if (easylayout.visibility == View.VISIBLE) {
            wrongWords.clear()
            wrongMeanings.clear()
            wrongReadings.clear()
            correctWords.clear()
            correctMeanings.clear()
            correctReadings.clear()
            usedIndices.clear()

            val resultTextView: MaterialTextView = findViewById(R.id.resultTextView)
            resultTextView.text = ""
            resultTextView.invalidate()

            dayNumber++

            easylayout.setVisibility(View.GONE)
            levellayout.setVisibility(View.VISIBLE)
            reviewlayout.setVisibility(View.GONE)
            imagelayout.setVisibility(View.GONE)
            loadWordLists()

            nextQuestion()
        } else if (levellayout.visibility == View.VISIBLE) {
            // Taps are ignored while a correct answer is being shown.
            if (!answerEnabled) return
            val question = findViewById<MaterialTextView>(R.id.answerPictureTextView)
            val choice0 = findViewById<MaterialTextView>(R.id.number0)
            val choice1 = findViewById<MaterialTextView>(R.id.number1)
            val choice2 = findViewById<MaterialTextView>(R.id.number2)
            val choice3 = findViewById<MaterialTextView>(R.id.number3)
            val choice4 = findViewById<MaterialTextView>(R.id.number4)

            // Boxed so it can be passed to ColorFadeTimer. Values 0..4 match the choice slots.
            val picture = Ref.IntRef()

            // picture 0..4 matches the choice slot. Tapping the question text does nothing.
            if (view.id == question.id) {
                return
            } else if (view.id == choice0.id) {
                picture.element = 0
                if (choice0Locked) return
                choice0Locked = true
            } else if (view.id == choice1.id) {
                picture.element = 1
                if (choice1Locked) return
                choice1Locked = true
            } else if (view.id == choice2.id) {
                picture.element = 2
                if (choice2Locked) return
                choice2Locked = true
            } else if (view.id == choice3.id) {
                picture.element = 3
                if (choice3Locked) return
                choice3Locked = true
            } else if (view.id == choice4.id) {
                picture.element = 4
                if (choice4Locked) return
                choice4Locked = true
            }
            // A correct tap adds to correctCount and to the correct lists only if no wrong slot
            // was tapped first in this question. The tapped text is spoken either way.
            if (picture.element == correctIndex) {
                if (!answerWrong) {
                    correctCount++
                    updateScorePercent()
                    correctWords.add(currentWord)
                    correctMeanings.add(currentMeaning)
                    correctReadings.add(currentReading)
                }
                if (picture.element == 0) SpeechHelper.speak(choice0Text.toString(), !questionsFlipped)
                if (picture.element == 1) SpeechHelper.speak(choice1Text.toString(), !questionsFlipped)
                if (picture.element == 2) SpeechHelper.speak(choice2Text.toString(), !questionsFlipped)
                if (picture.element == 3) SpeechHelper.speak(choice3Text.toString(), !questionsFlipped)
                if (picture.element == 4) SpeechHelper.speak(choice4Text.toString(), !questionsFlipped)
                // nextInt(5) gives 0..4. Zero keeps the first message and 1..4 pick the others, so
                // each of the five messages is equally likely.
                val tmpNum = random.nextInt(5)
                var message = getString(R.string.correct_answer_word_1)
                val superString = when (tmpNum) {
                    1 -> getString(R.string.correct_answer_word_2)
                    2 -> getString(R.string.correct_answer_word_3)
                    3 -> getString(R.string.correct_answer_word_4)
                    4 -> getString(R.string.correct_answer_word_5)
                    else -> null
                }
                if (superString != null) {
                    message = superString
                }
                val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                val verticalMargin: Float = -0.07f
                toast.setMargin(0f, verticalMargin)
                toast.show()

                // 잠시 동안 다른 보기를 눌러도 반응하지 않도록 한다
                answerEnabled = false
                val justWait = Ref.LongRef()
                // ColorFadeTimer receives the tapped index and all the choice views, and runs
                // with answers disabled.
                ColorFadeTimer(picture, choice0, choice1, choice2, choice3, choice4, justWait, this).start()
            } else {
                // The sound plays only when sound is on and the player exists. The tapped slot
                // turns grey and stays locked for the rest of the question.
                if (soundEnabled)
                    mediaPlayer?.start() // 오답의 경우 알림음이 출력된다.
                val wrongMessage = getString(R.string.sound_wrong_answer_word)
                val toast = Toast.makeText(this, wrongMessage, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                val verticalMargin: Float = -0.07f
                toast.setMargin(0f, verticalMargin)
                toast.show()

                // Refreshed on a wrong tap too, because questionCount may have reached 5 since the
                // last update even though correctCount did not change.
                updateScorePercent()
                // Recorded once per question, however many wrong slots are tapped.
                if (!answerWrong) {
                    wrongMeanings.add(currentMeaning)
                    wrongWords.add(currentWord)
                    wrongReadings.add(currentReading)
                }
                answerWrong = true
                val parseColor = Color.parseColor("#CC606060")
                when (picture.element) {
                    0 -> choice0.setBackgroundColor(parseColor)
                    1 -> choice1.setBackgroundColor(parseColor)
                    2 -> choice2.setBackgroundColor(parseColor)
                    3 -> choice3.setBackgroundColor(parseColor)
                    else -> choice4.setBackgroundColor(parseColor)
                }
            }
        } else {
            // Start button: clears every list and counter so that loadWordLists parses a fresh
            // list, then reads the radio buttons to choose the mode.
            words.clear()
            meanings.clear()
            readings.clear()
            correctWords.clear()
            correctMeanings.clear()
            correctReadings.clear()
            wrongWords.clear()
            wrongMeanings.clear()
            wrongReadings.clear()

            questionsFlipped = true
            questionCount = 0
            correctIndex = 0
            correctCount = 0
            answerWrong = false
            answerEnabled = true
            choice0Locked = false
            choice1Locked = false
            choice2Locked = false
            choice3Locked = false
            choice4Locked = false

            currentMeaning = ""
            currentWord = ""
            currentReading = ""
            choice0Text = ""
            choice1Text = ""
            choice2Text = ""
            choice3Text = ""
            choice4Text = ""
            selectedLevel = 0 // 0~5 단어 레벨, -1 발음, -2 이미지
            val radio00 = findViewById<RadioButton>(R.id.radio00)
            val radio01 = findViewById<RadioButton>(R.id.radio01)
            val radio02 = findViewById<RadioButton>(R.id.radio02)
            val radio03 = findViewById<RadioButton>(R.id.radio03)
            val radio04 = findViewById<RadioButton>(R.id.radio04)
            val radio05 = findViewById<RadioButton>(R.id.radio05)
            val radio06 = findViewById<RadioButton>(R.id.radio06)
            val radio07 = findViewById<RadioButton>(R.id.radio07)
            // The chart mode shows only the image layout. It never calls loadWordLists or
            // nextQuestion, so no quiz runs in this mode.
            if (radio07.isChecked) {
                initImageZoom()
                reviewlayout.visibility = View.GONE
                levellayout.visibility = View.GONE
                easylayout.visibility = View.GONE
                imagelayout.visibility = View.VISIBLE
                initImageZoom()
                selectedLevel = -2
            } else {
                // radio06 is tested first, so pronunciation mode wins if it is checked. If no
                // radio is checked, selectedLevel keeps the 0 set above.
                val tmpsel = when {
                    radio06.isChecked -> -1
                    radio00.isChecked -> 0
                    radio01.isChecked -> 1
                    radio02.isChecked -> 2
                    radio03.isChecked -> 3
                    radio04.isChecked -> 4
                    radio05.isChecked -> 5
                    else -> null
                }
                tmpsel?.let { selectedLevel = it }
                easylayout.visibility = View.GONE
                reviewlayout.visibility = View.GONE
                levellayout.visibility = View.VISIBLE
                imagelayout.visibility = View.GONE
                // loadWordLists must run before nextQuestion, which needs the lists filled and the
                // quiz layout visible.
                loadWordLists()
                nextQuestion()
            }
        }
    }

    /**
     * Binds the scroll views to onTouch and sizes the chart at zoom 1. For example, a 1440 px wide
     * bitmap on a 2880 px tall screen gives a baseScale of 2.0, so the image is shown at twice its
     * pixel size.
     */
    fun initImageZoom() {
        imageView = findViewById<ShapeableImageView>(R.id.levelPicture)

        hScroll = findViewById<HorizontalScrollView>(R.id.hScroll)
        vScroll = findViewById<ScrollView>(R.id.vScrollView)

        hScroll.setOnTouchListener(this)
        vScroll.setOnTouchListener(this)

        // 초기 스케일 계산
        val p = ContextCompat.getDrawable(getApplication(), R.drawable.startwindow) as BitmapDrawable
        val bitmapWidth = p.bitmap.width
        val screenHeight = resources.displayMetrics.heightPixels
        baseScale = screenHeight.toFloat() / bitmapWidth
        zoomScale = 1f

        applyZoom(zoomScale)
    }

    /**
     * Prepares the quiz. It recreates the wrong-answer player, loads the Hangul tables once,
     * parses the selected word list only when words is empty, and registers this activity as click
     * listener for the five choices and the question.
     */
    fun loadWordLists() {
        // Returns null when the player cannot be created; the wrong-answer path uses ?. for that
        // case.
        // The previous player is released before a new one replaces it.
        mediaPlayer?.release()
        val player = MediaPlayer.create(this, R.raw.wrong_sound)
        mediaPlayer = player
        player?.setOnPreparedListener(MediaPreparedListener())
        // Loaded only while the table is empty; the companion keeps it afterwards, so this runs
        // once per process.
        if (hangulJamo.size == 0) {
            hangulJamo = readLinesFromRaw(R.raw.hangul_chars)
            romanJamo = readLinesFromRaw(R.raw.hangul_roman)
        }
        // Parsed only when the list is empty, so returning from the results screen keeps the
        // current list. The start branch clears words to force a reload.
        if (words.size == 0) {
            val isKorean = Locale.getDefault().language == "ko"
            val resourceId = when (selectedLevel) {
                -1 -> R.raw.word_list_pronunciation
                0 -> R.raw.word_list_0
                1 -> R.raw.word_list_1
                2 -> R.raw.word_list_2
                3 -> R.raw.word_list_3
                4 -> R.raw.word_list_4
                else -> R.raw.word_list_5
            }
            val buffer = resources.openRawResource(resourceId).use { it.readBytes() }
            // 한 줄은 "단어;뜻" 형식이고 "solnerix" 단어가 목록의 끝을 나타낸다
            var start = 0
            // Each line is parsed as "word;meaning". The loop ends only at the word "solnerix",
            // so every list resource must end with that line. The words, meanings and readings
            // lists stay parallel by index.
            while (true) {
                // Bytes are compared one at a time. This works for UTF-8 text because every byte
                // of a multi-byte character is 0x80 or above and never equals ';', '\n' or '\r'.
                // The word runs from start up to the next ';'.
                var end = start + 1
                while (buffer[end].toInt().toChar() != ';') end++
                val word = String(buffer.copyOfRange(start, end), Charset.forName("UTF-8"))
                if (word == "solnerix") break
                words.add(word)
                // Steps past the ';', so end is now the first byte of the meaning.
                end++
                start = end
                var lineEnd: Int
                // Moves start forward until the byte after it is a line break. lineEnd stops on
                // that break, so the meaning is buffer[end, lineEnd).
                while (true) {
                    lineEnd = start + 1
                    val ch = buffer[lineEnd].toInt().toChar()
                    if (ch == '\n' || ch == '\r') break
                    start = lineEnd
                }
                var meaningBytes = buffer.copyOfRange(end, lineEnd)
                // 한국어 환경이 아니면 첫 번째 뜻만 사용한다
                if (!isKorean && selectedLevel > 0) {
                    for (k in meaningBytes.indices) {
                        if (meaningBytes[k].toInt().toChar() == ',') {
                            meaningBytes = buffer.copyOfRange(end, k + end)
                            break
                        }
                    }
                }
                val meaning = String(meaningBytes, Charset.forName("UTF-8"))
                // 뜻의 한글 글자를 로마자로 바꿔 발음 표기를 만든다
                var reading = ""
                var hasReading = false
                // Digits are copied as they are. Other characters, except space, '.' and ',', are
                // looked up in hangulJamo, and a match appends its romanization joined by '-'.
                // Characters with no match are dropped. For example, a digit 3 followed by a
                // syllable that maps to "ga" gives "[3-ga]".
                for (ch in meaning) {
                    if (ch < '0' || ch > '9') {
                        if (ch != ' ' && ch != '.' && ch != ',') {
                            for (m in 0 until hangulJamo.size) {
                                if (ch.toString() == hangulJamo[m]) {
                                    reading = (if (reading.length == 0) "$reading[" else "$reading-") + romanJamo[m]
                                    hasReading = true
                                    break
                                }
                            }
                        }
                        continue
                    }
                    if (reading.length == 0) {
                        reading += "["
                    }
                    reading += ch
                    hasReading = true
                }
                // An entry with nothing to romanize gets an empty reading, which is still added so
                // that the lists stay parallel.
                if (hasReading) {
                    reading += "]"
                }
                readings.add(reading)
                // start sits on the byte before the line break, so start + 2 is the first byte of
                // the next line. If that byte is a second break byte, as in "\r\n", start + 3 is
                // used instead.
                val next = start + 2
                val ch = buffer[next].toInt().toChar()
                start = if (ch != '\n' && ch != '\r') next else start + 3
                meanings.add(meaning)
            }
        }
        // Refreshes the score view, which shows "..." until questionCount reaches 5.
        updateScorePercent()
        findViewById<MaterialTextView>(R.id.number0).setOnClickListener(this)
        findViewById<MaterialTextView>(R.id.number1).setOnClickListener(this)
        findViewById<MaterialTextView>(R.id.number2).setOnClickListener(this)
        findViewById<MaterialTextView>(R.id.number3).setOnClickListener(this)
        findViewById<MaterialTextView>(R.id.number4).setOnClickListener(this)
        findViewById<MaterialTextView>(R.id.answerPictureTextView).setOnClickListener(this)
    }

    /**
     * Resets reviewTotal and starts a HintTimer on the result view. The boxed value passed to it
     * is 1 outside Korean locales and 0 inside them.
     */
    fun startTextAnimation() {
        val resultTextView: MaterialTextView = findViewById<MaterialTextView>(R.id.resultTextView)
        reviewTotal = 0
        val p = Ref.IntRef()
        if (Locale.getDefault().language != "ko") {
            p.element = 1
        }
        val timer = HintTimer(resultTextView, this, p)

        timer.start()
    }

    /**
     * Splits on '-', '\n' and '\r'. Runs of these count as one separator. Reading stops at the
     * entry "solnerix", which must be present.
     */
    fun readLinesFromRaw(resourceId: Int): ArrayList<String> {
        // Decodes each separated run as UTF-8 and stops at the sentinel entry. For example,
        // "ga-na\r\nda" yields "ga", "na" and "da", since the "\r\n" pair counts as one separator.
        val lines:ArrayList<String> = arrayListOf()
        val inStr = resources.openRawResource(resourceId)
        val buffer = inStr.use { it.readBytes() }

        var start = 0
        var index = 0
        while (true) {
            val ch = buffer[index].toInt().toChar()
            if (ch != '-' && ch != '\n' && ch != '\r') {
                index++
                continue
            }
            // The entry is the bytes from start up to the separator, and the loop below then skips
            // any further separators.
            val lineBytes = buffer.copyOfRange(start, index)
            val line = String(lineBytes, Charset.forName("UTF-8"))
            if(line == "solnerix") return lines
            lines.add(line)
            // Skip consecutive '-' or newline characters
            index++
            start = index
            while (true) {
                val nextChar = buffer[start].toInt().toChar()
                if (nextChar != '-' && nextChar != '\n' && nextChar != '\r') {
                    index = start
                    break
                }
                start++
            }
        }
    }

    /**
     * Moves to the next question only while the quiz layout is visible. It resets the per-question
     * state, picks an entry not yet asked, places its answer in a random slot 0..4 and fills the
     * other slots with neighbouring entries from the list.
     */
    fun nextQuestion() {
        val levellayout: LinearLayout = findViewById<LinearLayout>(R.id.levellayout)
        if (levellayout.visibility != View.VISIBLE)
            return

        answerEnabled = true
        questionCount++
        answerWrong = false
        choice0Locked = false
        choice1Locked = false
        choice2Locked = false
        choice3Locked = false
        choice4Locked = false

        val flipped = questionsFlipped
        questionsFlipped = !flipped
        // Question and choices come from meanings.size, so all three parallel lists must have at
        // least this many entries.
        val dataSize = meanings.size
        // 아직 출제하지 않은 단어를 고른다
        var a: Int
        // Draws indices again until one is not in usedIndices, then records it, so an entry is not
        // asked again until usedIndices is cleared.
        while (true) {
            a = Random.nextInt(dataSize)
            var retry = false
            for (b in usedIndices) {
                if (b == a) {
                    retry = true
                    break
                }
            }
            if (retry)
                continue
            usedIndices.add(a)
            break
        }

        correctIndex = Random.nextInt(5)

        currentWord = words[a]
        currentMeaning = meanings[a]
        // readings is checked before use, but the pronunciation and non-Korean branches below
        // still index it directly.
        if (readings.size > 0) {
            currentReading = readings[a]
        }
        val isKorean = Locale.getDefault().language == "ko"
        val resultTextView: MaterialTextView = findViewById(R.id.answerPictureTextView)
        // The question text depends on the mode. Pronunciation mode shows the reading or the
        // meaning, a flipped question shows the word, and otherwise the meaning is shown, with its
        // reading added outside Korean locales.
        resultTextView.text = when {
            selectedLevel == -1 -> if (flipped) readings[a] else meanings[a]
            flipped -> words[a]
            !isKorean -> meaningWithReading(a)
            else -> meanings[a]
        }

        // 정답이 correctIndex 번째 보기에 오도록 주변 단어로 보기를 채운다
        var s = a - correctIndex
        // The slots show the entries from a - correctIndex to a - correctIndex + 4, wrapped once
        // around the list. For example, with dataSize 100, a = 1 and correctIndex = 3: s = -2
        // becomes 98, s1 = 99, s2 = 0, s3 = 1 (the answer) and s4 = 2.
        var s1 = s + 1
        var s2 = s + 2
        var s3 = s + 3
        var s4 = s + 4
        if (s < 0) s += dataSize
        if (s1 < 0) s1 += dataSize
        if (s2 < 0) s2 += dataSize
        if (s3 < 0) s3 += dataSize
        if (s4 < 0) s4 += dataSize
        if (s >= dataSize) s -= dataSize
        if (s1 >= dataSize) s1 -= dataSize
        if (s2 >= dataSize) s2 -= dataSize
        if (s3 >= dataSize) s3 -= dataSize
        if (s4 >= dataSize) s4 -= dataSize

        val number0 = findViewById<MaterialTextView>(R.id.number0)
        val number1 = findViewById<MaterialTextView>(R.id.number1)
        val number2 = findViewById<MaterialTextView>(R.id.number2)
        val number3 = findViewById<MaterialTextView>(R.id.number3)
        val number4 = findViewById<MaterialTextView>(R.id.number4)

        // Word-to-meaning direction: the slots show meanings, with readings attached outside
        // Korean locales, while the spoken text is always the plain meaning.
        if (flipped) {
            if (selectedLevel == -1 || isKorean) {
                number0.setText(meanings[s])
                number1.setText(meanings[s1])
                number2.setText(meanings[s2])
                number3.setText(meanings[s3])
                number4.setText(meanings[s4])
            } else {
                number0.setText(meaningWithReading(s))
                number1.setText(meaningWithReading(s1))
                number2.setText(meaningWithReading(s2))
                number3.setText(meaningWithReading(s3))
                number4.setText(meaningWithReading(s4))
            }
            choice0Text = meanings[s]
            choice1Text = meanings[s1]
            choice2Text = meanings[s2]
            choice3Text = meanings[s3]
            choice4Text = meanings[s4]
        } else if (selectedLevel != -1) {
            number0.setText(words[s])
            number1.setText(words[s1])
            number2.setText(words[s2])
            number3.setText(words[s3])
            number4.setText(words[s4])
            choice0Text = words[s]
            choice1Text = words[s1]
            choice2Text = words[s2]
            choice3Text = words[s3]
            choice4Text = words[s4]
        } else {
            number0.setText(readings[s])
            number1.setText(readings[s1])
            number2.setText(readings[s2])
            number3.setText(readings[s3])
            number4.setText(readings[s4])
            choice0Text = meanings[s]
            choice1Text = meanings[s1]
            choice2Text = meanings[s2]
            choice3Text = meanings[s3]
            choice4Text = meanings[s4]
        }

        // Resets every slot to the default colour, which clears the grey from wrong taps and
        // whatever ColorFadeTimer changed.
        val choiceColor = Color.parseColor("#CCFF8A9E")
        number0.setBackgroundColor(choiceColor)
        number1.setBackgroundColor(choiceColor)
        number2.setBackgroundColor(choiceColor)
        number3.setBackgroundColor(choiceColor)
        number4.setBackgroundColor(choiceColor)
    }


    /**
     * Builds the meaning in black at full size, a space, then the reading in yellow at 70% size.
     * Each Span takes builder.text.length before its text is appended, so its offset matches where
     * the text lands.
     */
    private fun meaningWithReading(i: Int): SpannableStringBuilder {
        val builder = SpanTextBuilder(arrayOf<CharacterStyle>(ForegroundColorSpan(Color.BLACK)))
        val meaning = meanings[i]
        builder.spans.add(
            SpanTextBuilder.Span(
                builder.text.length, meaning,
                arrayOf<CharacterStyle>(ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1f))
            )
        )
        builder.text.append(meaning)
        builder.spans.add(
            SpanTextBuilder.Span(
                builder.text.length, " ",
                arrayOf<CharacterStyle>(ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1f))
            )
        )
        builder.text.append(" ")
        val reading = readings[i]
        builder.spans.add(
            SpanTextBuilder.Span(
                builder.text.length, reading,
                arrayOf<CharacterStyle>(ForegroundColorSpan(Color.rgb(255, 255, 0)), RelativeSizeSpan(0.7f))
            )
        )
        builder.text.append(reading)
        return builder.build()
    }

    /**
     * Returns an empty styled text when nothing has been answered. Otherwise it lists the wrong
     * answers and then the correct ones, and each section appears only when its flag is set.
     */
    fun buildResultText():  SpannableStringBuilder{
        val builder = SpanTextBuilder(arrayOf<CharacterStyle>(ForegroundColorSpan(Color.BLUE)))
        val isKorean = Locale.getDefault().language == "ko"
        val wrongTotal = wrongMeanings.size
        val correctTotal = correctMeanings.size
        if (wrongTotal == 0 && correctTotal == 0)
            return builder.build()

        // INCORRECT REVIEW STARTED
        if (showWrongAnswers) {
            var header = getString(R.string.wrong_answers)
            header = "\n - $header"
            header += " ("
            header += wrongTotal // score
            header += ") -\n\n"
            builder.spans.add(
                SpanTextBuilder.Span(
                    builder.text.length, header,
                    arrayOf<CharacterStyle>(ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1f))
                )
            )
            builder.text.append(header)

            for (i in 0 until wrongTotal) {
                var redcolor = Color.BLACK
                var yellowcolor = Color.BLACK
                var midreview = 1f
                // The entry at reviewTotal / 2 is enlarged to 1.3x and recoloured green. Indices
                // count the wrong entries first, so with 3 wrong answers, 2 correct ones and a
                // reviewTotal of 6, correct entry 0 is highlighted (3 + 0 == 6 / 2).
                if (i == reviewTotal / 2) {
                    midreview = 1.3f
                    redcolor = Color.rgb(30, 130, 0)
                    yellowcolor = Color.rgb(60, 100, 0)
                }
                // In Korean locales each entry is the word, a newline and the meaning, all in one
                // span.
                if (isKorean) {
                    val line = wrongWords[i] + "" + "\n" + wrongMeanings[i]
                    builder.spans.add(
                        SpanTextBuilder.Span(
                            builder.text.length, line,
                            arrayOf<CharacterStyle>(ForegroundColorSpan(redcolor), RelativeSizeSpan(midreview))
                        )
                    )
                    builder.text.append(line)
                } else {
                    // Outside Korean locales each entry is the meaning, then the reading, then the
                    // word. Level 0 ends the meaning with a newline, while other levels put the
                    // reading on the same line after a space.
                    val meaningLine = if (selectedLevel == 0) wrongMeanings[i] + "\n" else wrongMeanings[i] + " "
                    builder.spans.add(
                        SpanTextBuilder.Span(
                            builder.text.length, meaningLine,
                            arrayOf<CharacterStyle>(ForegroundColorSpan(redcolor), RelativeSizeSpan(midreview))
                        )
                    )
                    builder.text.append(meaningLine)
                    val readingLine = wrongReadings[i] + "\n"
                    builder.spans.add(
                        SpanTextBuilder.Span(
                            builder.text.length, readingLine,
                            arrayOf<CharacterStyle>(ForegroundColorSpan(yellowcolor), RelativeSizeSpan(1f))
                        )
                    )
                    builder.text.append(readingLine)
                    val wordLine = wrongWords[i]
                    builder.spans.add(
                        SpanTextBuilder.Span(
                            builder.text.length, wordLine,
                            arrayOf<CharacterStyle>(ForegroundColorSpan(redcolor), RelativeSizeSpan(midreview))
                        )
                    )
                    builder.text.append(wordLine)
                }
                builder.spans.add(
                    SpanTextBuilder.Span(
                        builder.text.length, "\n\n",
                        arrayOf<CharacterStyle>(ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1f))
                    )
                )
                builder.text.append("\n\n")
            }

        }

        // CORRECT REVIEW STARTED
        if (showCorrectAnswers) {
            var header = getString(R.string.correct)
            header = "\n - $header"
            header += " ("
            header += correctTotal // score
            header += ") -\n\n"
            builder.spans.add(
                SpanTextBuilder.Span(
                    builder.text.length, header,
                    arrayOf<CharacterStyle>(ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1f))
                )
            )
            builder.text.append(header)

            for (i in 0 until correctTotal) {
                var redcolor = Color.BLACK
                var yellowcolor = Color.BLACK
                var midreview = 1f
                // The offset by the size of the wrong list continues the shared count, so at most
                // one entry in the two sections is highlighted.
                if (wrongMeanings.size + i == reviewTotal / 2) {
                    midreview = 1.3f
                    redcolor = Color.rgb(30, 130, 0)
                    yellowcolor = Color.rgb(60, 100, 0)
                }
                if (isKorean) {
                    val line = correctWords[i] + "" + "\n" + correctMeanings[i]
                    builder.spans.add(
                        SpanTextBuilder.Span(
                            builder.text.length, line,
                            arrayOf<CharacterStyle>(ForegroundColorSpan(redcolor), RelativeSizeSpan(midreview))
                        )
                    )
                    builder.text.append(line)
                } else {
                    val meaningLine = if (selectedLevel == 0) correctMeanings[i] + "\n" else correctMeanings[i] + " "
                    builder.spans.add(
                        SpanTextBuilder.Span(
                            builder.text.length, meaningLine,
                            arrayOf<CharacterStyle>(ForegroundColorSpan(redcolor), RelativeSizeSpan(midreview))
                        )
                    )
                    builder.text.append(meaningLine)
                    val readingLine = correctReadings[i] + "\n"
                    builder.spans.add(
                        SpanTextBuilder.Span(
                            builder.text.length, readingLine,
                            arrayOf<CharacterStyle>(ForegroundColorSpan(yellowcolor), RelativeSizeSpan(1f))
                        )
                    )
                    builder.text.append(readingLine)
                    val wordLine = correctWords[i]
                    builder.spans.add(
                        SpanTextBuilder.Span(
                            builder.text.length, wordLine,
                            arrayOf<CharacterStyle>(ForegroundColorSpan(redcolor), RelativeSizeSpan(midreview))
                        )
                    )
                    builder.text.append(wordLine)
                }
                builder.spans.add(
                    SpanTextBuilder.Span(
                        builder.text.length, "\n\n",
                        arrayOf<CharacterStyle>(ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1f))
                    )
                )
                builder.text.append("\n\n")
            }

        }

        return builder.build()
    }

    /**
     * After every fifth question it shows the results screen, and otherwise it moves on. For
     * example, a questionCount of 10 gives 10 % 5 == 0, so the results appear, while 11 goes to
     * the next question.
     */
    fun showDayCheckpoint() {
        if (questionCount % 5 == 0 && questionCount != 0) { // 5문제마다 결과 화면을 보여준다
            val easylayout: LinearLayout = findViewById<LinearLayout>(R.id.easylayout)
            val levellayout: LinearLayout = findViewById<LinearLayout>(R.id.levellayout)
            val reviewlayout: LinearLayout = findViewById<LinearLayout>(R.id.reviewlayout)
            val imagelayout: LinearLayout = findViewById<LinearLayout>(R.id.imagelayout)
            easylayout.visibility = View.VISIBLE
            levellayout.visibility = View.GONE
            reviewlayout.setVisibility(View.GONE)
            imagelayout.visibility = View.GONE

            val nextButton = findViewById<Button>(R.id.btnNext)
            nextButton.setOnClickListener(this)
            // dayNumber is advanced only when this button is pressed, so the label names the day
            // that the press starts.
            nextButton.text = "Continue to DAY $dayNumber"

            val showIncorrectCheckBox = findViewById<CheckBox>(R.id.showIncorrectCheckBox)
            val showCorrectCheckBox = findViewById<CheckBox>(R.id.showCorrectCheckBox)
            val resultTextView: MaterialTextView = findViewById<MaterialTextView>(R.id.resultTextView)
            // The checkboxes are set from the flags before their listeners are attached, so
            // setting them here does not call the new listeners.
            showIncorrectCheckBox.isChecked = showWrongAnswers
            showCorrectCheckBox.isChecked = showCorrectAnswers
            showIncorrectCheckBox.setOnCheckedChangeListener(AutoSpeakToggleListener(this))
            showCorrectCheckBox.setOnCheckedChangeListener(ShowHintToggleListener(this))
            resultTextView.movementMethod = ScrollingMovementMethod()
            // showResults builds the text from the current review lists and restarts the text
            // animation.
            showResults()
        } else {
            nextQuestion()
        }
    }

    /**
     * With z true it opens the purchase panel and hides the four layouts. With z false it hides
     * the panel and shows the start screen. Every product button and label is hidden first, so
     * only the ones set below stay visible.
     */
    fun showPanel(z: Boolean) {
        val easylayout: LinearLayout = findViewById<LinearLayout>(R.id.easylayout)
        val levellayout: LinearLayout = findViewById<LinearLayout>(R.id.levellayout)
        val reviewlayout: LinearLayout = findViewById<LinearLayout>(R.id.reviewlayout)
        val imagelayout: LinearLayout = findViewById<LinearLayout>(R.id.imagelayout)
        val mCRA = menuController
        mCRA.closePopups()
        val Number0 = mCRA.requireActivity().findViewById<MaterialButton>(R.id.Number0)
        val Number1 = mCRA.requireActivity().findViewById<MaterialButton>(R.id.Number1)
        val Number2 = mCRA.requireActivity().findViewById<MaterialButton>(R.id.Number2)
        val Number3 = mCRA.requireActivity().findViewById<MaterialButton>(R.id.Number3)
        val Number4 = mCRA.requireActivity().findViewById<MaterialButton>(R.id.Number4)
        val Diary0Text = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.Diary0Text)
        val Diary1Text = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.Diary1Text)
        val Diary2Text = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.Diary2Text)
        val Diary3Text = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.Diary3Text)
        val Diary4Text = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.Diary4Text)
        Number0.visibility = View.GONE
        Number1.visibility = View.GONE
        Number2.visibility = View.GONE
        Number3.visibility = View.GONE
        Number4.visibility = View.GONE
        Diary0Text.visibility = View.GONE
        Diary1Text.visibility = View.GONE
        Diary2Text.visibility = View.GONE
        Diary3Text.visibility = View.GONE
        Diary4Text.visibility = View.GONE

        val layout = findViewById<LinearLayout>(R.id.frLayout)
        if (z) {
            layout.visibility = View.VISIBLE
            easylayout.visibility = View.GONE
            levellayout.visibility = View.GONE
            reviewlayout.visibility = View.GONE
            imagelayout.visibility = View.GONE


            // The serial field is shown only after tapCount reaches 3 and serialInputAllowed is
            // true. Each opening of the panel adds another SerialTextWatcher.
            if (mCRA.tapCount >= 3 && mCRA.serialInputAllowed) {
                val serialText = mCRA.requireActivity().findViewById<TextInputEditText>(R.id.serialText)
                serialText.visibility = View.VISIBLE
                serialText.addTextChangedListener(SerialTextWatcher(mCRA, serialText))
            }

            val button0 = mCRA.requireActivity().findViewById<MaterialButton>(R.id.Number0)
            val button1 = mCRA.requireActivity().findViewById<MaterialButton>(R.id.Number1)
            val button2 = mCRA.requireActivity().findViewById<MaterialButton>(R.id.Number2)
            val button3 = mCRA.requireActivity().findViewById<MaterialButton>(R.id.Number3)
            val button4 = mCRA.requireActivity().findViewById<MaterialButton>(R.id.Number4)
            val label0 = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.Diary0Text)
            val label1 = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.Diary1Text)
            val label2 = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.Diary2Text)
            val label3 = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.Diary3Text)
            val label4 = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.Diary4Text)

            val panelCancelButton = mCRA.requireActivity().findViewById<ImageButton>(R.id.panelCancelButton)
            panelCancelButton?.setOnClickListener(PanelCancelClickListener(mCRA))

            button0.visibility = View.GONE
            button1.visibility = View.GONE
            button2.visibility = View.GONE
            button3.visibility = View.GONE
            button4.visibility = View.GONE
            label0.visibility = View.GONE
            label1.visibility = View.GONE
            label2.visibility = View.GONE
            label3.visibility = View.GONE
            label4.visibility = View.GONE
            // Button 0 is always the coin offer and is bound to ControllerActionListener action 0.
            button0.text = mCRA.requireActivity().getString(R.string.earn_coin)
            label0.text = mCRA.requireActivity().getString(R.string.earn_coin_description)
            button0.visibility = View.VISIBLE
            label0.visibility = View.VISIBLE
            button0.setOnClickListener(ControllerActionListener(mCRA, 0))
            // 상품마다 버튼에 제목(가격 포함)과 이름을 표시한다
            val list = mCRA.productDetailsList
            val size = list.size
            // Products fill buttons 1 to 4 in list order, so a fifth product or any later one gets
            // no button. Each title is cut at its first '(', and the formatted price of the first
            // pricing phase of the first offer goes on a new line.
            for (i in 0 until size) {
                var s1: String
                if (list.size > i) {
                    s1 = list[i]?.title.toString()
                    for (k in 0 until s1.length) {
                        if (s1[k] == '(') {
                            s1 = s1.substring(0, k)
                            break
                        }
                    }
                    // The !! throws when a product has no subscription offer details, so every
                    // product listed here must be a subscription.
                    val offers = list[i]?.subscriptionOfferDetails!!
                    if (offers.size > 0) {
                        if (offers[0].pricingPhases.pricingPhaseList.size > 0) {
                            s1 = s1 + "\n" + offers[0].pricingPhases.pricingPhaseList[0].formattedPrice.toString()
                        }
                    }
                } else {
                    s1 = ""
                }
                val s2: String
                if (list.size <= i) {
                    s2 = ""
                } else {
                    val s3 = list[i]?.name.toString()
                    // The label is the product name without its first character.
                    s2 = s3.substring(1, s3.length)
                }
                when (i) {
                    0 -> {
                        button1.text = s1
                        label1.text = s2
                        button1.visibility = View.VISIBLE
                        label1.visibility = View.VISIBLE
                        button1.setOnClickListener(ProductClickListener0(mCRA, i))
                    }
                    1 -> {
                        button2.text = s1
                        label2.text = s2
                        button2.visibility = View.VISIBLE
                        label2.visibility = View.VISIBLE
                        button2.setOnClickListener(ProductClickListener1(mCRA, i))
                    }
                    2 -> {
                        button3.text = s1
                        label3.text = s2
                        button3.visibility = View.VISIBLE
                        label3.visibility = View.VISIBLE
                        button3.setOnClickListener(ProductClickListener2(mCRA, i))
                    }
                    3 -> {
                        button4.text = s1
                        label4.text = s2
                        button4.visibility = View.VISIBLE
                        label4.visibility = View.VISIBLE
                        button4.setOnClickListener(ProductClickListener3(mCRA, i))
                    }
                }
            }
            // With exactly one product and premium already active, button 2, which would otherwise
            // be unused, becomes an extra option without a label.
            if (size == 1 && MenuController.isPremium) {
                button2.text = mCRA.requireActivity().getString(R.string.more_coin)
                label2.text = ""
                button2.visibility = View.VISIBLE
                label2.visibility = View.GONE
                button2.setOnClickListener(PremiumExtraClickListener(mCRA))
            }
        } else {
            layout.visibility = View.GONE
            easylayout.visibility = View.GONE
            levellayout.visibility = View.GONE
            reviewlayout.visibility = View.VISIBLE
            imagelayout.visibility = View.GONE
        }
    }

    /**
     * buildResultText runs before startTextAnimation resets reviewTotal to 0, so the highlight
     * uses the value left from before. The view is scrolled back to the top.
     */
    fun showResults() {
        val resultTextView: MaterialTextView = findViewById<MaterialTextView>(R.id.resultTextView)
        resultTextView.text = buildResultText()
        resultTextView.scrollTo(0,0)

        SpeechHelper.stop()

        startTextAnimation()
    }

    /**
     * Sizes the image view to bitmap size × scale × baseScale. For example, a 1000×700 bitmap with
     * a baseScale of 2 and a scale of 1.5 becomes 3000×2100 px. The view's parent must use
     * FrameLayout parameters, and imageView must already be set.
     */
    fun applyZoom(scale: Float) {
        val layoutParams = imageView?.layoutParams as FrameLayout.LayoutParams

        // 이미지의 원래 크기
        val p = ContextCompat.getDrawable(application, R.drawable.startwindow) as BitmapDrawable
        val intrinsicWidth = p.bitmap.width
        val intrinsicHeight = p.bitmap.height

        // 확대
        val scaledWidth = (intrinsicWidth * scale * baseScale).toInt()
        val scaledHeight = (intrinsicHeight * scale * baseScale).toInt()

        layoutParams.width = scaledWidth
        layoutParams.height = scaledHeight
        imageView?.layoutParams = layoutParams
    }

    override fun onStop() {
        SpeechHelper.stop()
        super.onStop()
    }

    /**
     * Shows "..." until five questions have been asked, then the share of correct answers with one
     * decimal. For example, 4 correct out of 6 gives 400 / 6 = 66.67, shown as 66.7%.
     * String.format uses the default locale, so the decimal separator can vary.
     */
    private fun updateScorePercent() {
        val percentTextView: MaterialTextView = findViewById<MaterialTextView>(R.id.scorePercent)
        val score = if (questionCount < 5) "..." else String.format(
            "%.1f%%",
            correctCount * 100.0f / questionCount
        )
        percentTextView.text = score
    }

    /**
     * Resumes both ad views and re-queries subscription purchases whenever billing is enabled and
     * connected, so purchases made elsewhere reach purchasesListener.
     */
    override fun onResume() {
        super.onResume()
        val mCRA = menuController
        mCRA.bannerAdView?.resume()
        mCRA.exitAdView?.resume()
        if(!mCRA.isBillingDisabled() && MenuController.isBillingConnected) {
            val billingClient = MenuController.billingClient
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            billingClient.queryPurchasesAsync(queryPurchasesParams, mCRA.purchasesListener)
        }

        mCRA.refreshBannerAd()
    }

    /**
     * Destroys the ads, releases the player, ends the billing connection and marks the controller
     * as stopped.
     */
    override fun onDestroy() {
        val mCRA = menuController

        mCRA.bannerAdView?.destroy()
        mCRA.exitAdView?.destroy()
        mediaPlayer?.release()

        if(!mCRA.isBillingDisabled() && MenuController.isBillingConnected) {
            val billingClient = MenuController.billingClient
            billingClient.endConnection()
            MenuController.isBillingConnected = false
        }

        mCRA.isRunning = false

        mCRA.isCreated = false

        // For users without an ad-removal flag, NotificationThread starts when no time is stored
        // under LastNotiTimeA or the stored time is more than 1000 * 60 * 24 * 60 = 86,400,000 ms
        // (24 hours) old.
        if(!MenuController.isPremium && !MenuController.isRewarded && !MenuController.isPromocode) {
            val sharedPref = mCRA.requireActivity().getSharedPreferences("Main", Context.MODE_PRIVATE)
            val LastNotiTimeA = sharedPref.getLong("LastNotiTimeA", 0)
            val nextNotiTime = Date().time - LastNotiTimeA

            if (LastNotiTimeA == 0L || nextNotiTime > 1000L * 60 * 24 * 60)
                NotificationThread(mCRA).start()
        }
        super.onDestroy()
    }

    /**
     * Wires the controller and everything it needs, then shows the start screen. The order
     * matters: the controller's activity is set before any requireActivity() call, and isRunning
     * is set only after the UI it guards is ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_menu)
        val mCRA = menuController

        mCRA.activity = this

        MyFirebaseMessagingService.targetActivity = MelmeNoActivity::class.java

        val context: Context = applicationContext
        // Get version information
        val packageManager: PackageManager = context.packageManager
        val packageName: String = context.packageName
        // API 33 added the PackageInfoFlags overload; older versions use the int-flag form.
        val packageInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
        } else {
            packageManager.getPackageInfo(packageName, 0)
        }
        val versionName = packageInfo.versionName
        mCRA.versionName = versionName
        mCRA.versionText = "(" + versionName + ") " + getString(R.string.version_title)

        mCRA.backCallback = backPressedCallback

        // registerForActivityResult must be called before the activity reaches STARTED, so every
        // launcher is registered here in onCreate.
        if (mCRA.requireActivity() is AppCompatActivity) {
            val activity = mCRA.requireActivity() as AppCompatActivity
            mCRA.resultLauncher = activity.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(0, mCRA)
            )
            mCRA.settingsLauncher = activity.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(), ControllerCallback(0, mCRA)
            )

            // From API 33 on, the notification permission is requested only when no rationale is
            // due. Older versions have no runtime permission for notifications, so they are
            // treated as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        mCRA.requireActivity().applicationContext, Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    BaseController.onNotificationPermissionGranted()
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                        val permissionLauncher = activity.registerForActivityResult(
                            ActivityResultContracts.RequestPermission(), NotificationPermissionCallback(mCRA)
                        )
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            } else {
                BaseController.onNotificationPermissionGranted()
            }
        }

        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is at least STARTED and is removed on destroy.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        Firebase.analytics

        mCRA.isMainActivity = true

        val mBaseApplication = application as App
        mCRA.crispyAppManager = mBaseApplication.crispyAppManager
        // The ad-removal flags are read from "PremiumMain". isRewarded is not read here; it is set
        // only by onUserEarnedReward.
        val sharedPreferences = mCRA.requireActivity().getSharedPreferences("PremiumMain", Context.MODE_PRIVATE)
        MenuController.isPremium = sharedPreferences.getInt("isPremium", 0) != 0
        val isPromocode = sharedPreferences.getInt("isPromocode", 0) != 0
        MenuController.isPromocode = isPromocode
        if (MenuController.isPremium || MenuController.isRewarded || isPromocode) {
            mCRA.hideAds()
        }
        mCRA.requireActivity().findViewById<MaterialButton>(R.id.exitButton)
            .setOnClickListener(ExitButtonClickListener(0, mCRA))

        // 광고 제거가 아니고 네트워크가 연결되어 있을 때만 동의 확인과 배너 광고를 준비한다
        var adsAvailable = !MenuController.isPremium && !MenuController.isRewarded && !MenuController.isPromocode
        if (adsAvailable) {
            val activity = mCRA.requireActivity()
            // Uses the same network test as the back handler: only a cellular or Wi-Fi transport
            // on the active network counts as online.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                adsAvailable = networkCapabilities != null &&
                        (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            }
        }
        // With ads available it requests a consent update, with ControllerCallback action 1 for
        // success, then creates the banner AdView, attaches it and lets a layout listener handle
        // the sized container.
        if (adsAvailable) {
            val params = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()
            val consentInformation = UserMessagingPlatform.getConsentInformation(mCRA.requireActivity())
            mCRA.consentInformation = consentInformation
            consentInformation.requestConsentInfoUpdate(
                mCRA.requireActivity(), params, ControllerCallback(1, mCRA), ConsentErrorListener()
            )
            mCRA.bannerAdView = AdView(mCRA.requireActivity())
            val adContainter_1 =
                mCRA.requireActivity().findViewById<LinearLayout>(R.id.adContainter_1)
            adContainter_1.addView(mCRA.bannerAdView)
            adContainter_1.viewTreeObserver
                .addOnGlobalLayoutListener(BannerLayoutListener(mCRA, adContainter_1))
            mCRA.refreshBannerAd()
        } else {
            mCRA.hideAds()
            mCRA.crispyAppManager?.adsEnabled = false
        }

        mCRA.isCreated = true

        // isRunning is what the back handler checks, and it becomes true only after the ads and
        // exit button above are wired.
        mCRA.isRunning = true
        mCRA.anchorViewId = R.id.bottomAppBar

        val fab = mCRA.requireActivity()
            .findViewById<FloatingActionButton>(R.id.fab)
        fab?.setOnClickListener(FabClickListener(mCRA))

        mCRA.reviewManager = ReviewManagerFactory.create(mCRA.requireActivity())

        // The rating bar and submit button are boxed in Refs so the same references can be shared
        // by the change listener and the submit listener.
        val ratingBarRef = Ref.ObjectRef<View?>()
        ratingBarRef.element = mCRA.requireActivity().findViewById(R.id.ratingBar)
        val ratingImage1 = mCRA.requireActivity().findViewById<ShapeableImageView>(R.id.ratingImage1)
        val ratingImage2 = mCRA.requireActivity().findViewById<ShapeableImageView>(R.id.ratingImage2)
        val ratingImage3 = mCRA.requireActivity().findViewById<ShapeableImageView>(R.id.ratingImage3)
        val ratingTitleText = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.ratingTitleText)
        val ratingMessageText = mCRA.requireActivity().findViewById<MaterialTextView>(R.id.ratingMessageText)
        val ratingButtonRef = Ref.ObjectRef<View?>()
        ratingButtonRef.element = mCRA.requireActivity().findViewById(R.id.ratingSubmitButton)
        val ratingBar = ratingBarRef.element as RatingBar?
        ratingBar?.setOnRatingBarChangeListener(
            RatingChangeListener(
                mCRA, ratingButtonRef, ratingImage1, ratingImage2, ratingImage3, ratingTitleText, ratingMessageText
            )
        )
        val ratingButton = ratingButtonRef.element as MaterialButton?
        ratingButton?.setOnClickListener(RatingSubmitClickListener(ratingBarRef, mCRA))
        mCRA.requireActivity().findViewById<FloatingActionButton>(R.id.exitCloseButton)
            .setOnClickListener(ControllerActionListener(mCRA, 1))
        mCRA.closePopups()
        val rootView = mCRA.requireActivity().window.decorView.rootView
        rootView.findViewById<ImageButton>(R.id.menuImageButton)
            ?.setOnClickListener(MenuImageButtonClickListener(0, mCRA))
        rootView.findViewById<ExtendedFloatingActionButton>(R.id.extendedFab1)
            ?.setOnClickListener(ExtendedFabClickListener(0, mCRA))
        rootView.findViewById<ExtendedFloatingActionButton>(R.id.extendedFab2)
            ?.setOnClickListener(RootViewFabClickListener(rootView, mCRA))

        // 출생 연도 선택 목록 (올해부터 100년 전까지)
        val spinner = mCRA.requireActivity().findViewById<Spinner>(R.id.birthYearSpinner)
        // A placeholder entry first, then the current year counting down to 100 years earlier,
        // which is 101 year entries in all.
        val years = ArrayList<String>()
        years.add("태어난 연도")
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        for (year in currentYear downTo currentYear - 100) {
            years.add(year.toString())
        }
        val yearAdapter = ArrayAdapter(mCRA.requireActivity().applicationContext, R.layout.spinner_item, years)
        mCRA.yearAdapter = yearAdapter
        yearAdapter.setDropDownViewResource(R.layout.spinner_item)
        spinner?.setAdapter(mCRA.yearAdapter)
        spinner?.setOnItemSelectedListener(mCRA)

        // Cleared before filling, then the 45 keys key00..key44 are added in order before initKeys
        // runs on the filled list.
        val keyViews = mCRA.keyViews
        keyViews.clear()
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key00))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key01))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key02))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key03))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key04))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key05))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key06))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key07))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key08))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key09))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key10))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key11))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key12))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key13))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key14))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key15))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key16))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key17))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key18))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key19))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key20))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key21))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key22))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key23))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key24))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key25))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key26))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key27))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key28))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key29))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key30))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key31))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key32))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key33))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key34))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key35))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key36))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key37))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key38))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key39))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key40))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key41))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key42))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key43))
        keyViews.add(mCRA.requireActivity().findViewById(R.id.key44))
        mCRA.initKeys()

        // The start screen is the initial state, and btnStart reaches the else branch of onClick
        // because neither the results nor the quiz layout is visible.
        val easylayout: LinearLayout = findViewById<LinearLayout>(R.id.easylayout)
        val levellayout: LinearLayout = findViewById<LinearLayout>(R.id.levellayout)
        val reviewlayout: LinearLayout = findViewById<LinearLayout>(R.id.reviewlayout)
        val imagelayout: LinearLayout = findViewById<LinearLayout>(R.id.imagelayout)

        easylayout.visibility = View.GONE
        reviewlayout.visibility = View.VISIBLE
        imagelayout.visibility = View.GONE
        levellayout.visibility = View.GONE
        findViewById<Button>(R.id.btnStart).setOnClickListener(this)
        val isKoreanGui = Locale.getDefault().language == "ko"
        // In Korean locales only the word levels remain: the pronunciation and chart radios are
        // hidden and unchecked, and radio00 is selected.
        if (isKoreanGui) {
            val checkBox1 = findViewById<RadioButton>(R.id.radio00)
            val checkBox2 = findViewById<RadioButton>(R.id.radio06)
            val checkBox3 = findViewById<RadioButton>(R.id.radio07)

            checkBox2.visibility = View.GONE
            checkBox3.visibility = View.GONE
            checkBox2.isChecked = false
            checkBox3.isChecked = false
            checkBox1.isChecked = true
        }

        // The engine is created with the application context, so it is not tied to this activity
        // instance, and a later onCreate reuses it.
        if (firstLaunch) {
            firstLaunch = false
            mTts = TextToSpeech(applicationContext, TtsInitListener())
        }

        mCRA.adsListener = adsListener
        // The bottom app bar's menu listener gets the results and quiz layouts together with this
        // activity.
        findViewById<BottomAppBar>(R.id.bottomAppBar).setOnMenuItemClickListener(TokenRefreshListener(
            easylayout, this, levellayout
        ))

    }

    /**
     * Sets the rewarded flag for the process and hides the ads at once. This flag alone is not
     * saved to preferences.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        MenuController.isRewarded = true
        menuController.hideAds()
    }

    // Touch Event
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Handles one-finger scrolling, two-finger pinch zoom and short taps on the chart for both
        // scroll views. It returns true, so the scroll views' own touch handling never runs.
        touchX = event.x
        touchY = event.y
        // The movement since the previous event is positive when the finger moves left or up, so
        // scrollBy makes the content follow the finger.
        val dX = (prevTouchX - touchX).toInt()
        val dY = (prevTouchY - touchY).toInt()

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount > 1) {
                    scrolling = false
                    if (pinching) {
                        val x0 = event.getX(event.findPointerIndex(event.getPointerId(0)))
                        val y0 = event.getY(event.findPointerIndex(event.getPointerId(0)))
                        val x1 = event.getX(event.findPointerIndex(event.getPointerId(1)))
                        val y1 = event.getY(event.findPointerIndex(event.getPointerId(1)))
                        val dx = x0 - x1
                        val dy = y0 - y1
                        val newDistance = dx * dx + dy * dy
                        // The zoom follows the square root of the ratio of squared distances,
                        // which is the plain distance ratio. For example, fingers moving from 200
                        // px to 300 px apart give 90000 / 40000 = 2.25, and its square root 1.5
                        // takes zoom 1.2 to 1.8; 1.6 would give 2.4 and be clamped to 2.
                        val distanceRatio = newDistance / pinchDistance

                        // 새로운 줌 스케일 계산
                        var newZoomScale = zoomScale * kotlin.math.sqrt(distanceRatio)

                        // 스케일 제한
                        if (newZoomScale < minZoom) newZoomScale = minZoom
                        if (newZoomScale > maxZoom) newZoomScale = maxZoom

                        // 이미지 확대
                        applyZoom(newZoomScale)

                        // Keeps the content point under the pinch centre in place: the content
                        // coordinate (scrollStart + centre) grows by the zoom ratio, and the
                        // centre is then subtracted. For example, with scroll 100, centre 300 and
                        // zoom going from 1 to 1.5, (400 × 1.5) - 300 = 300.
                        val newScrollX =
                            ((scrollStartX + pinchCenterX) * newZoomScale / zoomScale - pinchCenterX).toInt()
                        val newScrollY =
                            ((scrollStartY + pinchCenterY) * newZoomScale / zoomScale - pinchCenterY).toInt()

                        // 스크롤 제한
                        // HorizontalScrollView와 ScrollView의 스크롤 설정
                        if (newScrollX < 0) {
                            hScroll.scrollTo(0, 0)
                        } else {
                            hScroll.scrollTo(newScrollX, 0)
                        }
                        if (newScrollY < 0) {
                            vScroll.scrollTo(0, 0)
                        } else {
                            vScroll.scrollTo(0, newScrollY)
                        }
                        // 중심 좌표 매번 갱신
                        pinchCenterX = (x0 + x1) / 2f
                        // The baseline is updated on every step, so each move event zooms relative
                        // to the previous one, not to the start of the pinch.
                        pinchCenterY = (y0 + y1) / 2f
                        pinchDistance = newDistance
                        scrollStartX = hScroll.scrollX
                        scrollStartY = vScroll.scrollY
                        zoomScale = newZoomScale
                    } else {
                        // The first two-finger move only records the baseline, so zooming starts
                        // with the next move.
                        pinching = true
                        val x0 = event.getX(event.findPointerIndex(event.getPointerId(0)))
                        val y0 = event.getY(event.findPointerIndex(event.getPointerId(0)))
                        val x1 = event.getX(event.findPointerIndex(event.getPointerId(1)))
                        val y1 = event.getY(event.findPointerIndex(event.getPointerId(1)))
                        pinchCenterX = (x0 + x1) / 2f
                        pinchCenterY = (y0 + y1) / 2f
                        val dx = x0 - x1
                        val dy = y0 - y1
                        pinchDistance = dx * dx + dy * dy
                        scrollStartX = hScroll.scrollX
                        scrollStartY = vScroll.scrollY
                    }
                } else {
                    // One-finger moves are ignored after a pinch until ACTION_UP clears pinching.
                    // The first move only marks scrolling and the time, and later moves scroll.
                    if (!pinching) {
                        if (scrolling) {
                            vScroll.scrollBy(0, dY)
                            hScroll.scrollBy(dX, 0)
                        } else {
                            scrolling = true
                            touchDownTime = System.currentTimeMillis() // Distinguish target : click or scrolling
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // 짧은 탭이면 한글 표에서 누른 칸의 글자와 발음을 보여주고 읽어 준다
                if (scrolling && !pinching && System.currentTimeMillis() - touchDownTime < 100) {
                    val scrollX = hScroll.scrollX
                    val scrollY = vScroll.scrollY
                    // 기준 화면 높이 2960px에 대한 비율
                    val pixelScale = resources.displayMetrics.heightPixels / 2960.0f
                    // The cell size and the 50 and 150 offsets are scaled by pixelScale. For
                    // example, with pixelScale 1, no scroll and a touch at (600, 400): column =
                    // (600 - 50) / 267 = 2, row = (150 + 400) / 167 = 3, finalRow = 3 - 1 = 2, and
                    // item1 = 2 × 11 + 2 = 24.
                    val cellWidth = 267.0f * pixelScale
                    val cellHeight = 167.0f * pixelScale
                    val scrolledColumns = (scrollX / cellWidth).toInt()
                    val scrolledRows = (scrollY / cellHeight).toInt()
                    val xOffset = scrollX - scrolledColumns * cellWidth
                    val column = ((touchX.toInt() - 50.0f * pixelScale + xOffset) / cellWidth).toInt()
                    val yOffset = scrollY - scrolledRows * cellHeight
                    val row = ((pixelScale * 150.0f + touchY.toInt() + yOffset) / cellHeight).toInt()
                    // The toast's left and top place it near the tapped cell, shifted by 20% of a
                    // cell width and 5% of a cell height.
                    val left = (column * cellWidth - xOffset - cellWidth * 0.2f).toInt()
                    val top = (row * cellHeight - yOffset - cellHeight * 0.05f).toInt()

                    val finalColumn = column + scrolledColumns
                    val finalRow = row + scrolledRows - 1
                    // Columns are clamped to 0..10 and rows to 0..14, matching the 11 × 15 layout
                    // of both tables, so item1 = row × 11 + column is always in 0..164.
                    val index = if (finalColumn < 0) {
                        0
                    } else if (finalColumn >= 11) {
                        10
                    } else {
                        finalColumn
                    }
                    val index2 = if (finalRow < 0) {
                        0
                    } else if (finalRow >= 15) {
                        14
                    } else {
                        finalRow
                    }

                    val item1 = index2 * 11 + index
                    val labels = arrayOf(
                        " ", "ㅏ", "ㅑ", "ㅓ", "ㅕ", "ㅗ", "ㅛ", "ㅜ", "ㅠ", "ㅡ", "ㅣ",
                        "ㄱ", "가", "갸", "거", "겨", "고", "교", "구", "규", "그", "기",
                        "ㄴ", "나", "냐", "너", "녀", "노", "뇨", "누", "뉴", "느", "니",
                        "ㄷ", "다", "댜", "더", "뎌", "도", "됴", "두", "듀", "드", "디",
                        "ㄹ", "라", "랴", "러", "려", "로", "료", "루", "류", "르", "리",
                        "ㅁ", "마", "먀", "머", "며", "모", "묘", "무", "뮤", "므", "미",
                        "ㅂ", "바", "뱌", "버", "벼", "보", "뵤", "부", "뷰", "브", "비",
                        "ㅅ", "사", "샤", "서", "셔", "소", "쇼", "수", "슈", "스", "시",
                        "ㅇ", "아", "야", "어", "여", "오", "요", "우", "유", "으", "이",
                        "ㅈ", "자", "쟈", "저", "져", "조", "죠", "주", "쥬", "즈", "지",
                        "ㅊ", "차", "챠", "처", "쳐", "초", "쵸", "추", "츄", "츠", "치",
                        "ㅋ", "카", "캬", "커", "켜", "코", "쿄", "쿠", "큐", "크", "키",
                        "ㅌ", "타", "탸", "터", "텨", "토", "툐", "투", "튜", "트", "티",
                        "ㅍ", "파", "퍄", "퍼", "펴", "포", "표", "푸", "퓨", "프", "피",
                        "ㅎ", "하", "햐", "허", "혀", "호", "효", "후", "휴", "흐", "히"
                    )
                    val roman = arrayOf(
                        " ", "a", "ya", "eo", "yeo", "o", "yo", "u", "yu", "eu", "i",
                        "g", "ga", "gya", "geo", "gyeo", "go", "gyo", "gu", "gyu", "geu", "gi",
                        "n", "na", "nya", "neo", "nyeo", "no", "nyo", "nu", "nyu", "neu", "ni",
                        "d", "da", "dya", "deo", "dyeo", "do", "dyo", "du", "dyu", "deu", "di",
                        "l", "la", "lya", "leo", "lyeo", "lo", "lyo", "lu", "lyu", "leu", "li",
                        "m", "ma", "mya", "meo", "myeo", "mo", "myo", "mu", "myu", "meu", "mi",
                        "b", "ba", "bya", "beo", "byeo", "bo", "byo", "bu", "byu", "beu", "bi",
                        "s", "sa", "sya", "seo", "syeo", "so", "syo", "su", "syu", "seu", "si",
                        " ", "a", "ya", "eo", "yeo", "o", "yo", "u", "yu", "eu", "i",
                        "j", "ja", "jya", "jeo", "jyeo", "jo", "jyo", "ju", "jyu", "jeu", "ji",
                        "ch", "cha", "chya", "cheo", "chyeo", "cho", "chyo", "chu", "chyu", "cheu", "chi",
                        "k", "ka", "kya", "keo", "kyeo", "ko", "kyo", "ku", "kyu", "keu", "ki",
                        "t", "ta", "tya", "teo", "tyeo", "to", "tyo", "tu", "tyu", "teu", "ti",
                        "p", "pa", "pya", "peo", "pyeo", "po", "pyo", "pu", "pyu", "peu", "pi",
                        "h", "ha", "hya", "heo", "hyeo", "ho", "hyo", "hu", "hyu", "heu", "hi"
                    )
                    // Index 0, the top-left cell, is skipped, so tapping it shows and speaks
                    // nothing.
                    if (item1 != 0) {
                        val label = " " + labels[item1] + " \n"
                        val pronunciationMessage = " (" + roman[item1] + ")" + " "
                        val builder = SpanTextBuilder(arrayOf<CharacterStyle>(ForegroundColorSpan(Color.BLACK)))
                        builder.spans.add(
                            SpanTextBuilder.Span(
                                builder.text.length, label,
                                arrayOf<CharacterStyle>(
                                    ForegroundColorSpan(Color.BLACK),
                                    BackgroundColorSpan(Color.LTGRAY),
                                    RelativeSizeSpan(3f)
                                )
                            )
                        )
                        builder.text.append(label)
                        builder.spans.add(
                            SpanTextBuilder.Span(
                                builder.text.length, pronunciationMessage,
                                arrayOf<CharacterStyle>(
                                    ForegroundColorSpan(Color.YELLOW),
                                    BackgroundColorSpan(Color.LTGRAY),
                                    RelativeSizeSpan(1.5f)
                                )
                            )
                        )
                        builder.text.append(pronunciationMessage)
                        val message = builder.build()

                        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.TOP or Gravity.LEFT, left, top)
                        toast.show()
                        // The syllable itself is spoken with the Korean locale, while the toast
                        // also shows its romanization.
                        SpeechHelper.speak(labels[item1], true)
                    }
                }
                // Resets both gesture flags when a finger lifts, so the next gesture starts fresh.
                scrolling = false
                pinching = scrolling
            }
        }
        prevTouchX = touchX
        prevTouchY = touchY
        return true
    }

    /**
     * Pauses both ad views and refreshes the exit ad before the activity leaves the foreground.
     */
    override fun onPause() {
        val mCRA = menuController
        mCRA.bannerAdView?.pause()
        mCRA.exitAdView?.pause()
        mCRA.refreshExitAd()
        super.onPause()
    }

    /**
     * The sound item's icon shows the current soundEnabled value each time the menu is created.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        val soundMenuItem = menu.findItem(R.id.menuSound)
        soundMenuItem.setIcon(if (soundEnabled) R.drawable.ic_volume_up_black_24dp else R.drawable.ic_volume_off_black_24dp)
        return true
    }

    override fun onStart() {
        super.onStart()
    }
}
