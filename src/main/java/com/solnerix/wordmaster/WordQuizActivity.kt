/*
 * Runs a five-choice vocabulary quiz. onCreate parses the word list for the current level into
 * parallel English, Korean and bracketed-reading lists held in the companion object, and onStart
 * draws a question. onClick scores the tapped option. After a right answer, a fade timer leads to
 * the next question or, every fifth question, to WordReviewActivity. Quiz state lives in companion
 * fields, so it outlives any one activity instance within the process. Questions alternate between
 * two display modes by toggling showSignLanguage, and all speech goes through speak2 and
 * stopSpeaking, which drive MelmeNoActivity.mTts.
 */
package com.solnerix.wordmaster

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.speech.tts.TextToSpeech
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.melmeno.listeners.MediaPreparedListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import java.util.Locale
import kotlin.random.Random
import o1.AdInitListener
import o1.LayoutListener

/**
 * One onClick serves the question view and all five option views, told apart by view id.
 */
class WordQuizActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created and added to adLayout in onCreate.
     */
    var adBanner: AdView? = null
    /**
     * Beep played on a wrong tap while soundOn is set; released in onDestroy.
     */
    var player: MediaPlayer? = null
    /**
     * Non-null only from a right answer until goToNextOrReview clears it; onStart reads it to
     * decide whether to resume moving on.
     */
    var answerTimer: CountDownTimer? = null
    override fun onClick(v: View) {
        val index: Int
        // clickable is cleared after a right answer and set again by showNextQuestion, so taps
        // during the fade do nothing.
        if (!clickable) {
            return
        }
        val textViewQ = findViewById<TextView>(R.id.textViewQ)
        val textView1 = findViewById<TextView>(R.id.textView1)
        val textView2 = findViewById<TextView>(R.id.textView2)
        val textView3 = findViewById<TextView>(R.id.textView3)
        val textView4 = findViewById<TextView>(R.id.textView4)
        val textView5 = findViewById<TextView>(R.id.textView5)
        // Tapping the question replays the current speech under the same rule showNextQuestion
        // uses: only once onStart has counted, and at level -1 only when showSignLanguage is
        // false.
        if (v.id == textViewQ.id) {
            if (startCount > 0) {
                if (level != -1 || !showSignLanguage) {
                    speak2(currentSpeechText, showSignLanguage)
                    return
                }
                return
            }
            return
        } else if (v.id == textView1.id) {
            index = 0
            // Each option's flag makes repeat taps on the same option do nothing, so a wrong
            // option beeps and is recorded only once.
            if (option1Tapped) {
                return
            }
            option1Tapped = true
        } else if (v.id == textView2.id) {
            index = 1
            if (option2Tapped) {
                return
            }
            option2Tapped = true
        } else if (v.id == textView3.id) {
            index = 2
            if (option3Tapped) {
                return
            }
            option3Tapped = true
        } else if (v.id == textView4.id) {
            index = 3
            if (option4Tapped) {
                return
            }
            option4Tapped = true
        } else if (v.id == textView5.id) {
            index = 4
            if (option5Tapped) {
                return
            }
            option5Tapped = true
        } else {
            index = 0
        }
        // A right tap counts toward the score only if no wrong option was tapped first for this
        // question.
        if (index == correctIndex) {
            if (!answered) {
                correctScore++
                updateScoreText()
                rightEnglish.add(currentEnglish)
                rightKorean.add(currentKorean)
                rightSign.add(currentSign)
            }
            // The option texts were set with prevShowSign, which equals !showSignLanguage here, so
            // the flag passed matches their language. When they hold Korean names, the flag is
            // true and they are spoken in Korean; otherwise they are spoken in US English.
            if (index == 0) {
                speak2(option1Text, !showSignLanguage)
            }
            if (index == 1) {
                speak2(option2Text, !showSignLanguage)
            }
            if (index == 2) {
                speak2(option3Text, !showSignLanguage)
            }
            if (index == 3) {
                speak2(option4Text, !showSignLanguage)
            }
            if (index == 4) {
                speak2(option5Text, !showSignLanguage)
            }
            // r is 0 to 4; 0 selects right1, and 1 to 4 select right2 to right5.
            val r = Random.nextInt(5)
            val str2 = (if (r == 1) getString(R.string.right2) else if (r == 2) getString(R.string.right3) else if (r == 3) getString(R.string.right4) else if (r == 4) getString(R.string.right5) else getString(R.string.right1))
            val toastRight = Toast.makeText(applicationContext, str2, Toast.LENGTH_SHORT)
            toastRight.setGravity(Gravity.CENTER, 0, 0)
            // The vertical margin is a fraction of the screen, so -0.07 shifts the toast slightly
            // from the exact centre.
            toastRight.setMargin(0.0f, -0.07f)
            toastRight.show()
            clickable = false
            // Fades the highlight of the right answer, then moves on once speech is done
            answerTimer = object : CountDownTimer(10000, 20) {
                // Remaining time at the first tick with no speech running; zero means speech has
                // not yet been seen to finish.
                var preTimeLeft: Long = 0
                override fun onTick(millisUntilFinished: Long) {
                    // alph runs from 1 at 10000 ms left down to 0 at 9000 ms left, then is clamped
                    // at 0; at 9500 ms left, ((1500 / 2000) * 2) - 1 = 0.5.
                    var alph =
                        ((millisUntilFinished.toFloat() - 8000.0f) / 2000.0f) * 2.0f - 1.0f
                    if (alph < 0.0f) {
                        alph = 0.0f
                    }
                    // Smoothstep eases both ends of the fade: alph 0.5 gives 0.75 - 0.25 = 0.5,
                    // while alph 0.25 gives about 0.16.
                    val gradient = 3.0f * alph * alph - 2.0f * alph * alph * alph
                    // gradient 1 gives the option colour 255,138,158, and gradient 0 gives light
                    // grey 230,230,230. The right option therefore fades from pink to grey during
                    // the first second.
                    val correctColor = Color.argb(
                        202,
                        (((1.0f - gradient) * 230.0f) + (255.0f * gradient)).toInt(),
                        (((1.0f - gradient) * 230.0f) + (138.0f * gradient)).toInt(),
                        (((1.0f - gradient) * 230.0f) + (158.0f * gradient)).toInt()
                    )
                    if (index == 0) {
                        textView1.setBackgroundColor(correctColor)
                    }
                    if (index == 1) {
                        textView2.setBackgroundColor(correctColor)
                    }
                    if (index == 2) {
                        textView3.setBackgroundColor(correctColor)
                    }
                    if (index == 3) {
                        textView4.setBackgroundColor(correctColor)
                    }
                    if (index == 4) {
                        textView5.setBackgroundColor(correctColor)
                    }
                    textView1.invalidate()
                    textView2.invalidate()
                    textView3.invalidate()
                    textView4.invalidate()
                    textView5.invalidate()
                    // The time is also taken on the first tick when text-to-speech is unavailable,
                    // because isSpeaking2 is then false.
                    if (preTimeLeft == 0L && !isSpeaking2) {
                        preTimeLeft = millisUntilFinished
                    }
                    // The timer moves on once at least 2 s have passed and 1 s has passed since
                    // speech ended. Example: speech ends at 6500 ms left, so it moves on at the
                    // first tick below 5500. With no speech, preTimeLeft is about 10000, so it
                    // moves on just under 8000. cancel keeps onFinish from moving on a second
                    // time.
                    if (millisUntilFinished < 8000.0f && preTimeLeft - millisUntilFinished > 1000) {
                        goToNextOrReview()
                        cancel()
                    }
                }

                // Reached only if the 1 s wait after speech never completed within the 10 s.
                override fun onFinish() {
                    goToNextOrReview()
                }
            }.start()
            return
        }
        if (soundOn) {
            player?.start()
        }
        val toastWrong = Toast.makeText(applicationContext, getString(R.string.wrong1), Toast.LENGTH_SHORT)
        toastWrong.setGravity(Gravity.CENTER, 0, 0)
        toastWrong.setMargin(0.0f, -0.07f)
        toastWrong.show()
        updateScoreText()
        // Only a still-unanswered question records the word as wrong. Setting answered also keeps
        // a later right tap from scoring.
        if (!answered) {
            wrongKorean.add(currentKorean)
            wrongEnglish.add(currentEnglish)
            wrongSign.add(currentSign)
        }
        answered = true
        // The grey stays on the wrong option until showNextQuestion restores every background.
        val wrongColor = Color.parseColor("#CC606060")
        val wrongView = when (index) {
            0 -> textView1
            1 -> textView2
            2 -> textView3
            3 -> textView4
            4 -> textView5
            else -> return
        }
        wrongView.setBackgroundColor(wrongColor)
    }

    /**
     * Sets up the screen and loads the lists but shows no question. onStart draws the first one,
     * and the lists filled here must exist by then.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_quiz)
        // MediaPlayer.create returns an already prepared player, or null on failure, which is why
        // every later use goes through ?.
        player = MediaPlayer.create(this, R.raw.beep)
        player?.setOnPreparedListener(MediaPreparedListener())
        MobileAds.initialize(this, AdInitListener.INSTANCE)
        val adLayout: LinearLayout = findViewById(R.id.adLayout)
        MobileAds.initialize(this, AdInitListener.INSTANCE)
        adBanner = AdView(this)
        adLayout.addView(adBanner)
        adLayout.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(this, adLayout))
        var d: ByteArray
        // The character-to-word dictionary is read once per process. koreanWords[i] and
        // englishWords[i] are paired by position.
        if (koreanWords.size == 0) {
            koreanWords = loadWordList(R.raw.words_kor)
            englishWords = loadWordList(R.raw.words_eng)
        }
        // The level's list is parsed only while englishNames is empty, so whatever was loaded
        // first stays in use until those lists are emptied.
        if (englishNames.size == 0) {
            val isKorean = Locale.getDefault().language == "ko"
            // Levels -1 to 4 map to their own resources, and any other level reads advanced2.
            val stream = when (level) {
                -1 -> resources.openRawResource(R.raw.alphabet)
                0 -> resources.openRawResource(R.raw.speaking)
                1 -> resources.openRawResource(R.raw.beginner)
                2 -> resources.openRawResource(R.raw.intermediate1)
                3 -> resources.openRawResource(R.raw.intermediate2)
                4 -> resources.openRawResource(R.raw.advanced1)
                else -> resources.openRawResource(R.raw.advanced2)
            }
            // Each line is "english;korean", the list ends with the "solnerix" marker
            d = stream.use { it.readBytes() }
            // pos1 marks the start of the current line. The scan for ';' begins one byte later, so
            // the English field is taken as at least one byte.
            var pos1 = 0
            while (true) {
                var pos2 = pos1 + 1
                // ';', '\n' and '\r' are single ASCII bytes, while UTF-8 multi-byte sequences
                // contain only bytes of 0x80 and above, so a byte-by-byte search cannot split a
                // character.
                while (d[pos2].toInt().toChar() != ';') {
                    pos2++
                }
                val string = String(d.copyOfRange(pos1, pos2), Charsets.UTF_8)
                // The marker is matched against the text before ';', so the marker line needs a
                // ';' too.
                if (string == "solnerix") {
                    break
                }
                englishNames.add(string)
                pos1 = pos2 + 1
                pos2 = pos1
                // Stops at the first '\n' or '\r', so the Korean field ends at either kind of line
                // break.
                do {
                    pos2++
                    if (d[pos2].toInt().toChar() == '\n') {
                        break
                    }
                } while (d[pos2].toInt().toChar() != '\r')
                var korText = d.copyOfRange(pos1, pos2)
                // Outside a Korean locale only the part before the first comma is kept
                if (!isKorean && level > 0 && korText.size > 0) {
                    var i = 0
                    while (true) {
                        var i2 = i + 1
                        if (korText[i].toInt().toChar() == ',') {
                            // Same bytes as the prefix of korText up to index i, since korText
                            // began at pos1.
                            korText = d.copyOfRange(pos1, i + pos1)
                            break
                        } else if (i2 >= korText.size) {
                            break
                        } else {
                            i = i2
                        }
                    }
                }
                val koreanString = String(korText, Charsets.UTF_8)
                // Bracketed reading: digits are kept, known characters are replaced by their word
                var str = ""
                if (koreanString.length > 0) {
                    // z records that something was appended, so a closing "]" is added only when
                    // the reading is non-empty.
                    var z = false
                    var i3 = 0
                    while (true) {
                        var i4 = i3 + 1
                        val c = koreanString[i3]
                        var charToString: String? = null
                        // Digits are appended directly. A word from the dictionary is preceded by
                        // "-" unless it is first. Example: characters mapping to A, then B, then
                        // the digit 1 give "[A-B1]". Spaces, '.', ',' and characters not in the
                        // dictionary add nothing.
                        if (c in '0'..'9') {
                            if (str.isEmpty()) {
                                str = str + "["
                            }
                            charToString = c.toString()
                        } else if (c != ' ' && c != '.' && c != ',') {
                            // Linear search; the first matching entry in koreanWords wins.
                            if (koreanWords.size > 0) {
                                var index1 = 0
                                while (true) {
                                    var index2 = index1 + 1
                                    if (c.toString() == koreanWords[index1]) {
                                        str += if (str.isNotEmpty()) "-" else "["
                                        charToString = englishWords[index1]
                                        break
                                    } else if (index2 >= koreanWords.size) {
                                        break
                                    } else {
                                        index1 = index2
                                    }
                                }
                            }
                        }
                        if (charToString != null) {
                            str = str + charToString
                            z = true
                        }
                        if (i4 >= koreanString.length) {
                            break
                        }
                        i3 = i4
                    }
                    if (z) {
                        str = str + "]"
                    }
                }
                // An empty reading is still added, so signNames keeps one entry per line.
                signNames.add(str)
                // Skips the line break. For a two-byte break such as "\r\n", the second byte is
                // skipped too.
                pos1 = pos2 + 1
                if (d[pos1].toInt().toChar() == '\n' || d[pos1].toInt().toChar() == '\r') {
                    pos1++
                }
                // Each parsed line adds exactly one entry to englishNames, signNames and
                // koreanNames, so index i refers to the same word in all three.
                koreanNames.add(koreanString)
            }
        }
        // Shows "..." until five questions have been counted.
        updateScoreText()
        val textView1 = findViewById<TextView>(R.id.textView1)
        val textView2 = findViewById<TextView>(R.id.textView2)
        val textView3 = findViewById<TextView>(R.id.textView3)
        val textView4 = findViewById<TextView>(R.id.textView4)
        val textView5 = findViewById<TextView>(R.id.textView5)
        val textViewQ = findViewById<TextView>(R.id.textViewQ)
        textView1.setOnClickListener(this)
        textView2.setOnClickListener(this)
        textView3.setOnClickListener(this)
        textView4.setOnClickListener(this)
        textView5.setOnClickListener(this)
        textViewQ.setOnClickListener(this)
    }

    /**
     * Link items open URLs from string resources with ACTION_VIEW. The licence item adds the app's
     * version to the screen title. Refresh and volume act on the quiz itself.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val menuId = item.itemId
        return when (menuId) {
            R.id.add_menu1 -> {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.otherapplink)))
                )
                true
            }
            R.id.add_menu2 -> {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.reviewlink)))
                )
                true
            }
            R.id.add_menu3 -> {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.surveylink)))
                )
                true
            }
            R.id.add_menu3a -> {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.termofserviceurl)))
                )
                true
            }

            R.id.add_menu3b -> {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacypolicyurl)))
                )
                true
            }

            R.id.add_menu3c -> {
                val pkgManager = packageManager
                // Looks up this app's own package to read the version name shown in the licence
                // title.
                val pkgInfo = pkgManager.getPackageInfo(packageName, 0)
                val verStr = pkgInfo.versionName
                OssLicensesMenuActivity.setActivityTitle(getString(R.string.licensestr) + " (Ver "+verStr+")")
                startActivity(Intent(this, OssLicensesMenuActivity::class.java))
                true
            }
            R.id.add_refresh -> {
                // Same replay rule as tapping the question view.
                if (startCount > 0) {
                    if (level != -1 || !showSignLanguage) {
                        speak2(currentSpeechText, showSignLanguage)
                    }
                }
                true
            }
            R.id.add_volume -> {
                // soundOn is a companion field, so the setting persists across screens;
                // onCreateOptionsMenu reads it to pick the icon, and muting stops any speech at
                // once.
                soundOn = !soundOn
                if (soundOn) {
                    item.setIcon(R.drawable.volume_up)
                } else {
                    item.setIcon(R.drawable.volume_off)
                    stopSpeaking()
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Collects text pieces together with their styles and start offsets; buildStyledLabel then
     * converts these into spans on the joined text.
     */
    class SpannedTextBuilder(text: String, vararg styles: CharacterStyle?) {
        private val builder = StringBuilder()
        val spans: MutableList<StyledSpan> = ArrayList()
        /**
         * The start is recorded as the current length before appending, so each span covers
         * exactly its own piece. Returns this for chaining.
         */
        fun append(styledSpan: StyledSpan): SpannedTextBuilder {
            val length = builder.length
            spans.add(
                StyledSpan(
                    length,
                    styledSpan.text,
                    *styledSpan.styles
                )
            )
            builder.append(styledSpan.text)
            return this
        }

        override fun toString(): String {
            return builder.toString()
        }

        /**
         * start is an offset into the builder's text. The two-argument constructor leaves it 0,
         * and append supplies the real offset by creating a new StyledSpan.
         */
        class StyledSpan(var start: Int, var text: String, vararg styles: CharacterStyle?) {
            var styles: Array<out CharacterStyle?>

            constructor(text: String, vararg styles: CharacterStyle?) : this(0, text, *styles)

            init {
                this.styles = styles
            }
        }

        /**
         * Runs after the property initializers above it, so builder already exists and its length
         * is 0. Moving this block above those properties would use them before they are set.
         */
        init {
            spans.add(StyledSpan(builder.length, text, *styles))
            builder.append(text)
        }
    }

    /**
     * Produces the Korean name in black at full size, a space, then the bracketed reading in
     * yellow at 70% size. Example: "X" and "[A]" give "X [A]" with spans [0,1), [1,2) and [2,5),
     * plus a zero-length span at 0 from the empty first piece.
     */
    fun buildStyledLabel(i: Int): SpannableStringBuilder {
        val styles = arrayOf<CharacterStyle?>(ForegroundColorSpan(Color.BLACK))
        val builder = SpannedTextBuilder("", *styles)
        val korName = koreanNames[i]
        // Each piece gets fresh span objects. Setting the same object twice on a Spannable moves
        // it instead of adding a second span.
        val styles2 = arrayOf<CharacterStyle?>(ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1.0f))
        builder.append(SpannedTextBuilder.StyledSpan(korName, *styles2))
        val styles3 = arrayOf<CharacterStyle?>(ForegroundColorSpan(Color.BLACK), RelativeSizeSpan(1.0f))
        builder.append(SpannedTextBuilder.StyledSpan(" ", *styles3))
        val color2 = Color.rgb(255, 255, 0)
        val signName = signNames[i]
        val styles4 = arrayOf<CharacterStyle?>(ForegroundColorSpan(color2), RelativeSizeSpan(0.7f))
        builder.append(SpannedTextBuilder.StyledSpan(signName, *styles4))
        val spannable = builder.toString()
        val spannableName = SpannableStringBuilder(spannable)
        for (span in builder.spans) {
            for (style in span.styles) {
                spannableName.setSpan(
                    style,
                    span.start,
                    span.start + span.text.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannableName
    }

    /**
     * Clears answerTimer first so that a later onStart draws a question instead of moving on
     * again. At questionCount 5, 10 and so on, the review screen replaces this one; otherwise the
     * next question is shown.
     */
    fun goToNextOrReview() {
        answerTimer = null
        if (questionCount % 5 == 0 && questionCount != 0) {
            val intent = Intent(this, WordReviewActivity::class.java)
            finish()
            startActivity(intent)
            return
        }
        showNextQuestion()
    }

    /**
     * questionCount includes the question now shown. Example: 4 right out of 5 gives "80.0%".
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    fun updateScoreText() {
        val textScore: TextView = findViewById(R.id.textViewS)
        var percentage = "..."
        if (questionCount >= 5) {
            percentage = String.format("%.1f%%", (correctScore * 100.0f) / questionCount)
        }
        textScore.text = percentage
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar, menu)
        val volumeItem = menu?.findItem(R.id.add_volume)
        // Assumes the toolbar menu contains add_volume; the icon reflects soundOn each time the
        // menu is built.
        volumeItem!!.setIcon(if ( soundOn ) R.drawable.volume_up else R.drawable.volume_off)
        return true
    }

    override fun onStart() {
        // This is counted before showNextQuestion so that the question gets spoken. Every start,
        // including a return from another screen, draws a new question, or, after a right answer
        // whose timer onStop cancelled, moves on as that timer would have.
        startCount++
        if (answerTimer != null) goToNextOrReview() else showNextQuestion()
        super.onStart()
    }

    /**
     * The timer is cancelled but its reference is kept, which lets onStart finish the move to the
     * next question.
     */
    override fun onStop() {
        answerTimer?.cancel()
        // startCount counts started instances of this activity. Speech stops only when none remain
        // started.
        startCount--
        if (startCount <= 0) {
            stopSpeaking()
        }
        super.onStop()
    }

    override fun onDestroy() {
        player?.release()
        super.onDestroy()
    }

    // Words are separated by '-' or line breaks, the list ends with the "solnerix" marker
    fun loadWordList(id: Int): ArrayList<String> {
        // Runs of separators collapse, so "a--b\r\nc" yields a, b, c. The marker must itself be
        // followed by a separator to be matched.
        val arrayList = ArrayList<String>()
        val openRawResource = resources.openRawResource(id)
        val d = openRawResource.use { it.readBytes() }
        var pos1 = 0
        var pos2 = 0
        while (true) {
            val char = d[pos2].toInt().toChar()
            if (char == '-' || char == '\n' || char == '\r') {
                val string = String(d.copyOfRange(pos1, pos2), Charsets.UTF_8)
                if (string == "solnerix") {
                    return arrayList
                }
                arrayList.add(string)
                pos1 = pos2 + 1
                while (true) {
                    val char2 = d[pos1].toInt().toChar()
                    if (char2 != '-' && char2 != '\n' && char2 != '\r') {
                        pos2 = pos1
                        break
                    }
                    pos1++
                }
            } else {
                pos2++
            }
        }
    }

    /**
     * Resets the per-question flags and toggles the display mode. It then picks a word not yet
     * asked, hides the right answer among five neighbouring entries, and sets texts and speech.
     */
    fun showNextQuestion() {
        clickable = true
        questionCount++
        answered = false
        option1Tapped = false
        option2Tapped = false
        option3Tapped = false
        option4Tapped = false
        option5Tapped = false
        // The mode before toggling decides what this question shows
        val prevShowSign = showSignLanguage
        showSignLanguage = !prevShowSign
        val koreanCount = koreanNames.size
        var questionIdx: Int
        do {
            // Redraws until the index is not in shownIndices, so a word is asked at most once
            // while it remains in that list.
            questionIdx = Random.nextInt(koreanCount)
        } while (shownIndices.contains(questionIdx))
        shownIndices.add(questionIdx)
        // Position of the right answer among the five options, from 0 to 4.
        correctIndex = Random.nextInt(5)
        currentEnglish = englishNames[questionIdx]
        currentKorean = koreanNames[questionIdx]
        if (signNames.size > 0) {
            currentSign = signNames[questionIdx]
        }
        val isKorean = Locale.getDefault().language == "ko"

        val questionView = findViewById<TextView>(R.id.textViewQ)
        var newQuestionText: CharSequence
        // At level -1 the question shows the reading or the Korean name and speaks the Korean. At
        // other levels, a prevShowSign question shows and speaks English; otherwise it speaks
        // Korean and shows Korean in a Korean locale, or the styled label elsewhere.
        if (level == -1) {
            currentSpeechText = koreanNames[questionIdx]
            newQuestionText = if (prevShowSign) signNames[questionIdx] else koreanNames[questionIdx]
        } else {
            currentSpeechText = englishNames[questionIdx]
            newQuestionText = if (prevShowSign) {
                englishNames[questionIdx]
            } else {
                currentSpeechText = koreanNames[questionIdx]
                if (isKorean) {
                    koreanNames[questionIdx]
                } else {
                    buildStyledLabel(questionIdx)
                }
            }
        }
        questionView.text = newQuestionText

        // The new showSignLanguage is the inverse of the mode shown, so it serves as the Korean
        // flag: English questions are spoken with the US locale, and Korean ones in Korean.
        if (startCount > 0) {
            if (level == -1) {
                if (!showSignLanguage) {
                    speak2(currentSpeechText, showSignLanguage)
                }
            } else {
                speak2(currentSpeechText, showSignLanguage)
            }
        }

        // The five options are consecutive entries, the right one at position correctIndex
        var opt1 = questionIdx - correctIndex
        var opt2 = questionIdx - correctIndex + 1
        var opt3 = questionIdx - correctIndex + 2
        var opt4 = questionIdx - correctIndex + 3
        var opt5 = questionIdx - correctIndex + 4
        // Wraps around the list ends. Example: 100 entries, questionIdx 1 and correctIndex 3 give
        // 98, 99, 0, 1, 2, with the right answer 1 fourth. With fewer than five entries, options
        // repeat.
        if (opt1 < 0) opt1 += koreanCount
        if (opt2 < 0) opt2 += koreanCount
        if (opt3 < 0) opt3 += koreanCount
        if (opt4 < 0) opt4 += koreanCount
        if (opt5 < 0) opt5 += koreanCount
        if (opt1 >= koreanCount) opt1 -= koreanCount
        if (opt2 >= koreanCount) opt2 -= koreanCount
        if (opt3 >= koreanCount) opt3 -= koreanCount
        if (opt4 >= koreanCount) opt4 -= koreanCount
        if (opt5 >= koreanCount) opt5 -= koreanCount

        val textViewOption1 = findViewById<TextView>(R.id.textView1)
        val textViewOption2 = findViewById<TextView>(R.id.textView2)
        val textViewOption3 = findViewById<TextView>(R.id.textView3)
        val textViewOption4 = findViewById<TextView>(R.id.textView4)
        val textViewOption5 = findViewById<TextView>(R.id.textView5)

        // Options are in the other language from the question. Korean options are shown plainly at
        // level -1 or in a Korean locale, and otherwise with their reading. At level -1, options
        // show readings but speak Korean.
        if (prevShowSign) {
            if (level == -1 || isKorean) {
                textViewOption1.text = koreanNames[opt1]
                textViewOption2.text = koreanNames[opt2]
                textViewOption3.text = koreanNames[opt3]
                textViewOption4.text = koreanNames[opt4]
                textViewOption5.text = koreanNames[opt5]
            } else {
                textViewOption1.text = buildStyledLabel(opt1)
                textViewOption2.text = buildStyledLabel(opt2)
                textViewOption3.text = buildStyledLabel(opt3)
                textViewOption4.text = buildStyledLabel(opt4)
                textViewOption5.text = buildStyledLabel(opt5)
            }
            option1Text = koreanNames[opt1]
            option2Text = koreanNames[opt2]
            option3Text = koreanNames[opt3]
            option4Text = koreanNames[opt4]
            option5Text = koreanNames[opt5]
        } else {
            if (level == -1) {
                textViewOption1.text = signNames[opt1]
                textViewOption2.text = signNames[opt2]
                textViewOption3.text = signNames[opt3]
                textViewOption4.text = signNames[opt4]
                textViewOption5.text = signNames[opt5]
                option1Text = koreanNames[opt1]
                option2Text = koreanNames[opt2]
                option3Text = koreanNames[opt3]
                option4Text = koreanNames[opt4]
                option5Text = koreanNames[opt5]
            } else {
                textViewOption1.text = englishNames[opt1]
                textViewOption2.text = englishNames[opt2]
                textViewOption3.text = englishNames[opt3]
                textViewOption4.text = englishNames[opt4]
                textViewOption5.text = englishNames[opt5]
                option1Text = englishNames[opt1]
                option2Text = englishNames[opt2]
                option3Text = englishNames[opt3]
                option4Text = englishNames[opt4]
                option5Text = englishNames[opt5]
            }
        }
        // Restores every option to pink, removing the previous question's fade and grey marks.
        val optionBackgroundColor = Color.parseColor("#CCFF8A9E")
        textViewOption1.setBackgroundColor(optionBackgroundColor)
        textViewOption2.setBackgroundColor(optionBackgroundColor)
        textViewOption3.setBackgroundColor(optionBackgroundColor)
        textViewOption4.setBackgroundColor(optionBackgroundColor)
        textViewOption5.setBackgroundColor(optionBackgroundColor)
    }

    /**
     * Quiz state is shared by every instance of this activity for the life of the process.
     */
    companion object {
        /**
         * Incremented in onStart and decremented in onStop; speech is allowed only while it is
         * above 0.
         */
        var startCount: Int = 0
        /**
         * Counts the questions shown, including the current one; it drives the score and the
         * review every fifth question.
         */
        var questionCount: Int = 0
        var correctIndex: Int = 0
        var correctScore: Int = 0
        /**
         * Set by the first wrong tap on a question; it blocks both scoring and a second record for
         * that question.
         */
        var answered: Boolean = false
        var clickable: Boolean = true
        var option1Tapped: Boolean = false
        var option2Tapped: Boolean = false
        var option3Tapped: Boolean = false
        var option4Tapped: Boolean = false
        var option5Tapped: Boolean = false
        var level: Int = 0

        /**
         * Parallel lists indexed by word; every parsed line adds to each of englishNames,
         * koreanNames and signNames.
         */
        var englishNames: ArrayList<String> = ArrayList()
        var koreanNames: ArrayList<String> = ArrayList()
        var signNames: ArrayList<String> = ArrayList()
        var koreanWords: ArrayList<String> = ArrayList()
        var englishWords: ArrayList<String> = ArrayList()
        /**
         * Words recorded once per question according to whether the first tap was right or wrong.
         */
        var rightEnglish: ArrayList<String> = ArrayList()
        var rightKorean: ArrayList<String> = ArrayList()
        var rightSign: ArrayList<String> = ArrayList()
        var wrongEnglish: ArrayList<String> = ArrayList()
        var wrongKorean: ArrayList<String> = ArrayList()
        var wrongSign: ArrayList<String> = ArrayList()

        var soundOn: Boolean = true
        /**
         * Toggled at the start of each question. Its initial true value means the first question
         * shows English at levels other than -1.
         */
        var showSignLanguage: Boolean = true
        var currentKorean = ""
        var currentEnglish = ""
        var currentSign = ""
        var option1Text = ""
        var option2Text = ""
        var option3Text = ""
        var option4Text = ""
        var option5Text = ""
        /**
         * Indices already asked; it only grows in this file.
         */
        var shownIndices = ArrayList<Int>()
        /**
         * Text replayed by the refresh item or a tap on the question.
         */
        var currentSpeechText = ""

        /**
         * False when speech is unavailable, otherwise whether mTts is currently speaking.
         */
        val isSpeaking2: Boolean
            get() = if (!MelmeNoActivity.speechAvailable) {
                false
            } else {
                MelmeNoActivity.mTts.isSpeaking
            }

        /**
         * Always stops current speech before checking soundOn, so a muted call still silences
         * playback. At level -1 it always speaks Korean at rate 0.2; otherwise the flag chooses
         * Korean or US English at 0.95.
         */
        fun speak2(text: String, korean: Boolean) {
            if (!MelmeNoActivity.speechAvailable) {
                return
            }
            stopSpeaking()
            if (!soundOn) {
                return
            }
            var speechRate = 0.95f
            if (level == -1) {
                speechRate = 0.2f
                MelmeNoActivity.mTts.setLanguage(Locale.KOREAN)
            } else {
                val locale = if (korean) Locale.KOREAN else Locale.US
                MelmeNoActivity.mTts.setLanguage(locale)
            }
            MelmeNoActivity.mTts.setPitch(1.0f)
            MelmeNoActivity.mTts.setSpeechRate(speechRate)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Nothing is playing after stopSpeaking, so QUEUE_ADD plays the text at once.
                // Below API 21 nothing is spoken.
                MelmeNoActivity.mTts.speak(text, TextToSpeech.QUEUE_ADD, null, "0")
            }
        }

        /**
         * Calls stop only when isSpeaking2 is true, which covers the case of speech being
         * unavailable.
         */
        fun stopSpeaking() {
            if (isSpeaking2) {
                MelmeNoActivity.mTts.stop()
            }
        }

    }
}
