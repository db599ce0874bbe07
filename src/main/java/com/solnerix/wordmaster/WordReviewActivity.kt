/*
 * Shows the answers a quiz day collected in WordQuizActivity's shared lists as styled, scrollable
 * text, and reads them aloud item by item while the item being read is highlighted. refreshReview
 * builds the text with buildReviewText and restarts a ReviewTimer. On each tick where speech has
 * stopped, the timer redraws the text, speaks one half of an item and advances the shared
 * tickCount: tickCount/2 is the item index and its parity chooses English or Korean. The
 * checkboxes set companion flags that choose which lists appear, and the Continue button clears
 * the lists, advances nextDay and opens the next quiz, showing a loaded interstitial first when
 * there is one. SpanBuilder gathers text segments with their styles and turns them into one
 * SpannableStringBuilder.
 */
package com.solnerix.wordmaster

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.ScrollingMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Locale

class WordReviewActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * These values live in the companion, so they outlive a single activity instance: the checkbox
     * choices are kept between review screens and nextDay keeps counting.
     */
    companion object {
        var showWrongAnswers = true
        var showRightAnswers = false
        var nextDay = 2

        /**
         * Shared by buildReviewText, which highlights item tickCount/2, and ReviewTimer, which
         * advances it once per spoken half; for example, tickCount 4 and 5 both refer to item 2.
         */
        var tickCount = 0
    } // object

    private var interstitialAd: InterstitialAd? = null
    private var reviewTimer: ReviewTimer? = null
    /**
     * Set once the interstitial has been shown from onClick, so a later click takes the direct
     * path to the quiz.
     */
    private var adShown = false
    /**
     * Empties all seven shared answer lists before leaving, so any redraw after this finds both
     * Korean lists empty and buildReviewText returns empty text.
     */
    public override fun onClick(view: View) {
        val speechHelper = WordQuizActivity.Companion
        WordQuizActivity.wrongEnglish.clear(); WordQuizActivity.wrongKorean.clear(); WordQuizActivity.wrongSign.clear()
        WordQuizActivity.rightEnglish.clear(); WordQuizActivity.rightKorean.clear(); WordQuizActivity.rightSign.clear()
        WordQuizActivity.shownIndices.clear()

        val textView = findViewById<TextView>(R.id.textReview)
        textView.text=""
        textView.invalidate()
        // The label in onCreate reads this value, so the next review screen names the following
        // day; starting from 2, the first click makes it 3.
        nextDay++

        if (interstitialAd!=null && !adShown) {
            // Speech stops before the ad covers the screen; the quiz is opened later, in
            // onAdDismissedFullScreenContent, not here.
            speechHelper.stopSpeaking()
            interstitialAd?.show(this)
            adShown=true
        } else {
            // Used when no ad has loaded or one was already shown; finish() removes this screen so
            // Back does not return to it.
            val intent = Intent(this, WordQuizActivity::class.java)
            finish()
            startActivity(intent)
        }
    } // of onClick()

    private var bannerAd : AdView? = null
    private var ready = false

    /**
     * Locks the screen to portrait, wires the Continue button, adds a banner view, starts loading
     * an interstitial and restores the checkbox states from the companion flags.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        setContentView(R.layout.activity_review)

        val btnNext = findViewById<Button>(R.id.closeButton)
        btnNext.setOnClickListener(this)

        val adLayout : LinearLayout = findViewById(R.id.adLayoutReview)

        // The empty lambda ignores the initialization result; loading below does not wait for it.
        MobileAds.initialize(this) { }
        bannerAd= AdView(this)
        adLayout.addView(bannerAd)
        val vto= adLayout.viewTreeObserver
        // Reassigning the banner's own layout params requests a new layout, so the listener
        // removes itself first and this happens after the first global layout pass only.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener { override fun onGlobalLayout() {
            adLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val layoutParams= bannerAd!!.layoutParams
            if (layoutParams!=null) {
                bannerAd!!.layoutParams=layoutParams
            }
        } })

        // The field starts null, so each new instance requests one interstitial; the callbacks
        // below fill or clear it asynchronously.
        if (interstitialAd==null) {
            val builder = AdRequest.Builder()
            val request = builder.build()

            InterstitialAd.load(
                this, getString(R.string.frontUnitID), request,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        // With the field null, onClick opens the quiz directly.
                        interstitialAd = null
                    } // of onAdFailedToLoad()

                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad

                        // These callbacks take over navigation for the ad path, so onClick does
                        // not start the quiz itself after calling show.
                        interstitialAd?.setFullScreenContentCallback(object: FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // The next day's quiz opens once the ad is closed.
                                finish()
                                startActivity(Intent(this@WordReviewActivity, WordQuizActivity::class.java))
                            }

                            // Nothing happens here; because adShown is already true, a further
                            // click opens the quiz directly.
                            override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Drops the reference once the ad has shown, so the same object
                                // is not shown again.
                                interstitialAd = null
                            }
                        }
                        )
                    } // of onAdLoaded()
                } // object
            ) // load()

        }

        // Uses nextDay as it stands when the screen is created, after any increments made by
        // earlier clicks.
        btnNext.setText("Continue to DAY $nextDay")

        val checkBox1 = findViewById<CheckBox>(R.id.checkBox1)
        val checkBox2 = findViewById<CheckBox>(R.id.checkBox2)

        val textView = findViewById<TextView>(R.id.textReview)
        // The states are set before the listeners are attached, so restoring them does not call
        // refreshReview.
        checkBox1.isChecked = showWrongAnswers
        checkBox2.isChecked = showRightAnswers

        // Each toggle redraws the text and restarts reading from the first listed item.
        checkBox1.setOnCheckedChangeListener {
            _, isChecked -> showWrongAnswers = isChecked
            refreshReview()
        } // of setOnCheckedChangeListener

        checkBox2.setOnCheckedChangeListener {
            buttonView, isChecked -> showRightAnswers= isChecked
            refreshReview()
        } // of setOnCheckedChangeListener

        // Lets the TextView scroll its own long text; refreshReview and the sound-off path in
        // onTick scroll it back to the top.
        textView.movementMethod = ScrollingMovementMethod()

    } // of onCreate()

    /**
     * The volume icon reflects the shared soundOn flag when the menu is created.
     */
    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = getMenuInflater()
        inflater.inflate(R.menu.toolbar, menu);
        val volumeItem = menu?.findItem(R.id.add_volume) as MenuItem
        volumeItem.setIcon(if (WordQuizActivity.soundOn) R.drawable.volume_up else R.drawable.volume_off)

        return true
    } // of onCreateOptionsMenu()

    /**
     * The link items open URLs taken from string resources; refresh and volume restart or stop the
     * reading; the last item opens the licenses screen.
     */
    public override  fun onOptionsItemSelected(item: MenuItem): Boolean {

        var intent: Intent
        when (item.getItemId()) {
            R.id.add_refresh -> {
                // startReviewTimer resets tickCount to 0, so reading starts again at the first
                // item.
                startReviewTimer()
                return true
            } // of R.id.add_refresh
            R.id.add_menu1 -> {
                intent= Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.otherapplink)))
                startActivity(intent)
                return true
            } // of R.id.add_menu1

            R.id.add_menu2 -> {
                intent= Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.reviewlink)))
                startActivity(intent)
                return true
            } // of R.id.add_menu2

            R.id.add_menu3 -> {
                intent= Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.surveylink)))
                startActivity(intent)
                return true
            } // of R.id.add_menu3

            R.id.add_volume -> {
                val speechHelper= WordQuizActivity.Companion

                // soundOn is WordQuizActivity's flag, so this toggle also affects the quiz screen.
                WordQuizActivity.soundOn = !WordQuizActivity.soundOn

                if (WordQuizActivity.soundOn) {
                    item.setIcon(R.drawable.volume_up)
                    // Turning sound on restarts reading from the top; turning it off stops the
                    // current utterance, and a running timer sees soundOn false on its next tick
                    // and stops.
                    startReviewTimer()
                } else {
                    item.setIcon(R.drawable.volume_off)
                    speechHelper.stopSpeaking()
                } // of if
                return true
            } // of R.id.add_volume

            R.id.add_menu3a ->
            { // term of service
                intent= Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.termofserviceurl)))
                startActivity(intent)
                return true
            } // of R.id.add_menu3a

            R.id.add_menu3b ->
            {  // privacy policy
                intent= Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacypolicyurl)))
                startActivity(intent)
                return true
            } // of R.id.add_menu3b
            R.id.add_menu3c -> {
                // The version name is appended to the licenses title: with resource text T and
                // version V, the title becomes "T (Ver V)".
                val packageInfo=packageManager.getPackageInfo(packageName, 0)
                val versionName=packageInfo.versionName
                var libStr= getString(R.string.licensestr)
                libStr=libStr+ " (Ver "+ versionName+ ")"
                OssLicensesMenuActivity.setActivityTitle(libStr)
                startActivity( Intent(this, OssLicensesMenuActivity::class.java) )
                return true
            }
        } // of when
        return super.onOptionsItemSelected(item)
    } // of onOptionsItemSelected()

    public override fun onStart() {
        // startCount counts started screens that share the speech helper; each time this screen
        // becomes visible it is counted, then redrawn and read from the start.
        WordQuizActivity.startCount++
        refreshReview()

        super.onStart()
    } // of onStart()

    /**
     * Decrements the shared count; speech is stopped only when it falls to zero or below, so
     * speech is left running while another counted screen is still started.
     */
    public override fun onStop() {
        val speechHelper = WordQuizActivity.Companion
        WordQuizActivity.startCount--
        if (WordQuizActivity.startCount<=0) speechHelper.stopSpeaking()
        // Reading stops with the screen; onStart starts it again.
        reviewTimer?.cancel()
        super.onStop()
    } // of onStop()

    /**
     * Builds the review text: a black header with the list size, then each item, with item
     * tickCount/2 in green at 1.3 times normal size. In a Korean locale an item is English then
     * Korean in one segment; otherwise it is Korean, the sign and English in three segments.
     */
    fun buildReviewText(): SpannableStringBuilder {
        // The first segment is empty, so its blue span has zero length and colours nothing.
        val builder = SpanBuilder("", ForegroundColorSpan(Color.BLUE))
        val isKorean = (Locale.getDefault().getLanguage()=="ko")

        // Only the two Korean lists are checked, and they decide whether anything is built.
        if (WordQuizActivity.wrongKorean.size==0 && WordQuizActivity.rightKorean.size==0) return builder.build()

        if (showWrongAnswers) {
            builder.append(SpanBuilder.Segment(
                "\n - " + getString(R.string.wronganswer) + " (" + WordQuizActivity.wrongKorean.size + ") -\n\n",
                    ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1.0f)))
            
            // The index is used in the English and sign lists too, so they must be at least as
            // long as wrongKorean.
            for (i in 0..WordQuizActivity.wrongKorean.size-1) {
                val koColor: Int
                val signColor: Int
                val engColor: Int
                val factor: Float

                // tickCount 0 or 1 highlights the first wrong answer, 2 or 3 the second, and so
                // on.
                if (i==(tickCount/2)) {
                    factor=1.3f; koColor= Color.rgb( 30,130,0); engColor= Color.rgb(30,130,0); signColor= Color.rgb(60,100,0)
                } else {
                    factor=1.0f; koColor=Color.BLACK; engColor=Color.BLACK; signColor= Color.BLACK
                } // of if

                if (isKorean) { // Korean version
                    builder.append(SpanBuilder.Segment( WordQuizActivity.wrongEnglish[i]+ "\n"+ WordQuizActivity.wrongKorean[i],
                            ForegroundColorSpan(koColor), RelativeSizeSpan(factor)) )
                } else { // not Korean version
                   var strKo= (WordQuizActivity.wrongKorean[i])

                   // At level 0 the sign starts on its own line; at other levels it follows the
                   // Korean text after a space.
                   if (WordQuizActivity.level== 0) strKo=strKo+ "\n"
                   else strKo=strKo+ " "

                   builder.append(SpanBuilder.Segment( strKo, ForegroundColorSpan(koColor), RelativeSizeSpan(factor)) )

                   // The sign keeps normal size even when highlighted and uses a darker green than
                   // the words.
                   builder.append( SpanBuilder.Segment( WordQuizActivity.wrongSign[i]+ "\n", ForegroundColorSpan(signColor), RelativeSizeSpan(1.0f)) )
                    builder.append( SpanBuilder.Segment( WordQuizActivity.wrongEnglish[i], ForegroundColorSpan(engColor), RelativeSizeSpan(factor)) )
                } // of if
                // A blank line separates items and keeps each item's spans apart.
                builder.append(SpanBuilder.Segment("\n\n", ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1.0f)))
            } // of for  i
        } // of if

        if (showRightAnswers) {
            builder.append( SpanBuilder.Segment( "\n - "+ getString(R.string.rightanswer)+ " (" + WordQuizActivity.rightKorean.size +") -\n\n",
                    ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1.0f)) )

            // Right answers use the same layout, but in the non-Korean form the English word takes
            // koColor.
            for (i in 0..WordQuizActivity.rightKorean.size-1) {
                val koColor: Int
                val signColor: Int
                val factor: Float
                // Right answers are numbered after the wrong ones while those are shown. With 3
                // wrong answers, tickCount 6 or 7 gives index 3 and highlights the first right answer.
                if ((i+(if (showWrongAnswers) WordQuizActivity.wrongKorean.size else 0))==(tickCount/2)) {
                    factor=1.3f; koColor= Color.rgb(30,130,0); signColor= Color.rgb(60,100,0)
                } else {
                    factor=1.0f; koColor=Color.BLACK; signColor= Color.BLACK
                } // of if
                if (isKorean) {
                    builder.append( SpanBuilder.Segment(WordQuizActivity.rightEnglish[i] + "\n" + WordQuizActivity.rightKorean[i],
                            ForegroundColorSpan(koColor), RelativeSizeSpan(factor)) )
                } else { // not Korean
                    var strKo= (WordQuizActivity.rightKorean[i])

                    if (WordQuizActivity.level==0) strKo=strKo+"\n"
                    else strKo=strKo+" "
                    builder.append( SpanBuilder.Segment( strKo, ForegroundColorSpan(koColor), RelativeSizeSpan(factor)) )

                    builder.append( SpanBuilder.Segment( WordQuizActivity.rightSign[i]+ "\n",
                            ForegroundColorSpan(signColor), RelativeSizeSpan(1.0f)) )
                    builder.append( SpanBuilder.Segment( WordQuizActivity.rightEnglish[i],
                            ForegroundColorSpan(koColor), RelativeSizeSpan(factor)) )
                }
                builder.append( SpanBuilder.Segment("\n\n", ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1.0f)))
            } // of for i
        } // of if
        return builder.build()
    } // end of buildReviewText()

    // firstLang is the parity of tickCount on which the English word is spoken
    inner class ReviewTimer(val textView: TextView, val firstLang: Int) :
        CountDownTimer(100000L, 100L) {
        /**
         * Runs every 100 ms for up to 100 s. Ticks while speech is still playing do nothing, so
         * each step waits for the previous utterance. With firstLang 1 (non-Korean locale),
         * tickCount 0 speaks the Korean of item 0 and tickCount 1 its English; with firstLang 0
         * the English comes first.
         */
        override fun onTick(millisUntilFinished: Long) {
            val speechHelper = WordQuizActivity.Companion

            // With sound off, tickCount is set to 10, the text is redrawn and scrolled to the top,
            // and the timer stops.
            if (!WordQuizActivity.soundOn) {
                tickCount=10

                textView.text= buildReviewText()
                textView.scrollTo(0,0)

                cancel()
            } else if (!speechHelper.isSpeaking2) {
                // The text is redrawn before speaking, so the highlight moves to the item about to
                // be read.
                textView.text= buildReviewText()
                val parityVal= (tickCount/2)
                if (showWrongAnswers && showRightAnswers) {
                    val totalSize= (WordQuizActivity.wrongEnglish.size+ WordQuizActivity.rightEnglish.size)
                    // Reading ends once every item has had both halves: with 2 wrong and 1 right
                    // answers it stops at tickCount 6.
                    if ((totalSize*2<= tickCount) ) cancel() // this counter timer is no more needed
                    else if (parityVal>=WordQuizActivity.wrongEnglish.size) { // Right Answers
                        // Right-answer indices follow the wrong ones: with 3 wrong answers,
                        // parityVal 3 reads right answer 0.
                        val rightParityVal= parityVal- WordQuizActivity.wrongEnglish.size
                        if (tickCount % 2== firstLang) { speechHelper.speak2(WordQuizActivity.rightEnglish[rightParityVal], false) // English
                        } else speechHelper.speak2(WordQuizActivity.rightKorean[rightParityVal], true) // Korean
                    } else {   // Wrong Answers
                        if (tickCount%2 != firstLang) speechHelper.speak2(WordQuizActivity.wrongKorean[parityVal], true)   // Korean
                        else speechHelper.speak2(WordQuizActivity.wrongEnglish[parityVal], false) // English
                    } // of if
                } else if (!showWrongAnswers) {
                    // With neither box checked nothing is spoken, but tickCount still rises on
                    // each idle tick until the timer runs out.
                    if (showRightAnswers) {
                        if ((2* WordQuizActivity.rightEnglish.size<= tickCount)) cancel()
                        else if (tickCount%2== firstLang) speechHelper.speak2(WordQuizActivity.rightEnglish[parityVal], false) // English
                        else speechHelper.speak2(WordQuizActivity.rightKorean[parityVal], true) // Korean
                    } // of if
                } else { // Wrong answers
                    // Only wrong answers are shown here, so parityVal indexes the wrong lists
                    // directly.
                    if ((2* WordQuizActivity.wrongEnglish.size<= tickCount) ) cancel()
                    else if (tickCount%2 != firstLang) speechHelper.speak2(WordQuizActivity.wrongKorean[parityVal], true) // Korean
                    else speechHelper.speak2(WordQuizActivity.wrongEnglish[parityVal], false) // English
                }
                // Advances to the next half after each spoken step, and also on the tick that
                // cancels.
                tickCount++
            } // of if
        } // end of onTick()

        /**
         * After 100 s the timer simply stops, whether or not every item has been read.
         */
        override fun onFinish() { }
    } // enf of inner class ReviewTimer()

    /**
     * Resets tickCount and picks firstLang from the locale: 0 in Korean, so English is spoken on
     * even ticks, and 1 otherwise.
     */
    fun startReviewTimer() {
        val textView= findViewById<TextView>(R.id.textReview)
        tickCount=0
        val firstLang: Int= if (Locale.getDefault().getLanguage()=="ko") 0 else 1
        // The previous reading timer is cancelled, so only one advances tickCount.
        reviewTimer?.cancel()
        reviewTimer = ReviewTimer(textView, firstLang)
        reviewTimer?.start()
    } // of startReviewTimer()

    /**
     * Redraws from the current flags and lists, scrolls to the top and stops the current utterance
     * before reading starts again from the first item.
     */
    fun refreshReview() {
        val textView= findViewById<TextView>(R.id.textReview)
        textView.text= buildReviewText()
        textView.scrollTo(0,0)
        WordQuizActivity.Companion.stopSpeaking()
        startReviewTimer()
    } // of refreshReview()

    /**
     * Keeps the concatenated plain text and a list of segments, each with its start offset in that
     * text; build attaches every segment's styles over its own range.
     */
    class SpanBuilder private constructor(temp: Int, s: String, vararg styles: CharacterStyle) {
        constructor(s: String, vararg styles: CharacterStyle) : this(0, s, *styles)

        // List of segments
        private val items: ArrayList<Segment> = ArrayList()

        // The whole text
        private val plainText = StringBuilder()

        init {
            // The constructor's segment starts at offset 0, before any appended text.
            val segment = Segment(plainText.length, s, *styles)
            items.add(segment)
            plainText.append(s)
        }

        /**
         * Segments "ab" then "cde" get spans over [0,2) and [2,5); SPAN_INCLUSIVE_EXCLUSIVE means
         * text inserted at a span's start takes its style and text inserted at its end does not.
         */
        fun build(): SpannableStringBuilder { // Build and return a new SpannableStringBuilder
            val builder = SpannableStringBuilder(plainText.toString())
            for (seg in items) {
                for (style in seg.styles) {
                    builder.setSpan(
                        style, seg.start, seg.start + seg.text.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                } // of for inner
            } // of for outer
            return builder
        } // end of build()

        fun append(segment: Segment): SpanBuilder { // Add another segment to this text
            // Copies the text and styles into a new Segment whose start is the current text
            // length; the start of the passed segment is ignored. Returns this so calls can be
            // chained.
            val seg = Segment(plainText.length, segment.text, *segment.styles)
            items.add(seg)
            plainText.append(segment.text)
            return this
        } // of append()

        override fun toString(): String { return plainText.toString() }

        /**
         * Callers create segments with the two-argument constructor and start 0; SpanBuilder
         * supplies the real offset through the three-argument one.
         */
        class Segment {
            var text: String
            var styles: Array<out CharacterStyle>
            var start = 0

             constructor(text: String, vararg styles: CharacterStyle) {
                this.text = text; this.styles = styles
            }
            constructor(newStart: Int, text: String, vararg styles: CharacterStyle) {
                this.start = newStart; this.text = text; this.styles = styles
            }
        } // of class Segment
    } // of SpanBuilder

} // end of class WordReviewActivity
