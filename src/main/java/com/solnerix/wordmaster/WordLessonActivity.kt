/*
 * Shows a scaled image of an alphabet table inside nested horizontal and vertical scroll views,
 * and handles all their touches itself. onCreate sizes the image from the screen height, then
 * onTouch moves both scroll views by the finger's movement between events. A gesture that ends
 * within 100 ms of its first move counts as a tap. The scroll position and touch point are turned
 * into a row and column of an 11 by 15 grid, and the matching character and romanization are shown
 * in a styled toast beside the cell. The character is then passed to WordQuizActivity.speak2.
 */
package com.solnerix.wordmaster

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.solnerix.wordmaster.WordQuizActivity.SpannedTextBuilder.StyledSpan as SpanSegment

/**
 * Registered as the touch listener of both scroll views, so one handler drives scrolling on both
 * axes.
 */
class WordLessonActivity : AppCompatActivity(), View.OnTouchListener {

    private lateinit var image: ImageView
    /**
     * Position of the previous touch event; its difference from the current one is the scroll
     * step.
     */
    private var lastTouchX: Float = 0.0f
    private var lastTouchY: Float = 0.0f
    /**
     * Position of the current touch event, relative to the view that received it.
     */
    private var touchX: Float = 0.0f
    private var touchY: Float = 0.0f

    /**
     * Becomes true on the first ACTION_MOVE of a gesture and is cleared on ACTION_UP.
     */
    private var dragging: Boolean = false
    /**
     * Time of the first ACTION_MOVE, not of ACTION_DOWN, so tap timing starts when movement
     * starts.
     */
    private var touchStartTime: Long = 0

    private lateinit var hScroll: HorizontalScrollView
    private lateinit var vScroll: ScrollView

    /**
     * Factor applied to the bitmap's size to get the ImageView's layout size.
     */
    private var imageScale: Float = 1.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.lesson_activity)

        image = findViewById(R.id.imageKoreanAlphabet)
        hScroll = findViewById(R.id.scrollHorizontal)
        vScroll = findViewById(R.id.scrollVertical)

        hScroll.setOnTouchListener(this)
        vScroll.setOnTouchListener(this)

        // The alphabet image is scaled so that its width matches the screen height
        val orgWidth = (ContextCompat.getDrawable(this.application, R.drawable.korean_alphabet) as BitmapDrawable).bitmap.width
        // For example, a 2960 pixel high screen and a 1480 pixel wide bitmap give a scale of 2.0.
        imageScale = resources.displayMetrics.heightPixels.toFloat() / orgWidth

        // The cast assumes the image's parent is a FrameLayout and throws ClassCastException
        // otherwise.
        val layoutParams = image.layoutParams as FrameLayout.LayoutParams
        val alphabetBitmap = (ContextCompat.getDrawable(this.application, R.drawable.korean_alphabet) as BitmapDrawable).bitmap
        layoutParams.width = (alphabetBitmap.width * 1.0f * imageScale).toInt()
        layoutParams.height = (alphabetBitmap.height * 1.0f * imageScale).toInt()
        image.layoutParams = layoutParams
    }

    /**
     * Returning true consumes every event, so the scroll views never scroll on their own and only
     * move through the scrollBy calls below.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        touchX = event!!.x
        touchY = event.y

        // Positive when the finger moves left or up, which scrolls the content to follow the
        // finger.
        var xMoved = (lastTouchX - touchX).toInt()
        var yMoved = (lastTouchY - touchY).toInt()

        if (event.action == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                vScroll.scrollBy(0, yMoved)
                hScroll.scrollBy(xMoved, 0)
            }
            else {
                // The first move only arms dragging and starts the timer; scrolling begins with
                // the next move.
                dragging = true
                touchStartTime = System.currentTimeMillis()
            }
        } else if (event.action == MotionEvent.ACTION_UP) {
            // A gesture with no ACTION_MOVE leaves dragging false, so it is not treated as a tap.
            var timeElapsed = System.currentTimeMillis() - touchStartTime
            // A short drag counts as a tap on a cell of the alphabet table
            if (dragging && timeElapsed < 100){
                val scrollX: Int = hScroll.scrollX
                val scrollY: Int = vScroll.scrollY

                // All grid sizes and offsets are fixed constants multiplied by this factor, so
                // they grow in proportion to the screen height.
                val scaleBaseY = resources.displayMetrics.heightPixels / 2960.0f

                val cellWidth = scaleBaseY * 267.0f
                val cellHeight = scaleBaseY * 167.0f
                val finalXoffset = 50.0f * scaleBaseY
                val finalYoffset = 150.0f * scaleBaseY

                // Index of the first cell at the scroll origin, plus how far into that cell the
                // view has scrolled.
                val xIndex = (scrollX / cellWidth).toInt()
                val yIndex = (scrollY / cellHeight).toInt()
                val xMod   = scrollX - (xIndex * cellWidth)
                val yMod   = scrollY - (yIndex * cellHeight)
                val xMoment = touchX.toInt()
                val yMoment = touchY.toInt()
                // Adds the partial cell to the touch point so the division counts whole cells from
                // the first visible one. Example: with a factor of 1, scrollX 600 gives xIndex 2
                // and xMod 66, and touchX 300 gives (300-50+66)/267 = 1.
                val xFinal = (((xMoment - finalXoffset + xMod)) / cellWidth).toInt()
                val yFinal = (((yMoment + finalYoffset + yMod)) / cellHeight).toInt()


                // Screen offset for the toast, placed slightly left of and above the start of the
                // tapped cell. Example: 267-66-53.4 gives 147.
                val xFinalOffset = (xFinal * cellWidth - xMod - cellWidth * 0.2f).toInt()
                val yFinalOffset = (yFinal * cellHeight - yMod - cellHeight * 0.05f).toInt()

                val xTotal = xFinal + xIndex
                // Row is shifted back by one. Example: scrollY 0 and touchY 100 give (100+150)/167
                // = 1, so yTotal is 0.
                val yTotal = yFinal + yIndex - 1

                // Clamping keeps the index within 0..164, inside both 165-entry arrays, even for
                // taps outside the grid.
                var xIdx = xTotal
                if (xIdx < 0) xIdx = 0
                if (xIdx >= 11) xIdx = 10

                var yIdx = yTotal
                if (yIdx < 0) yIdx = 0
                if (yIdx >= 15) yIdx = 14

                // Row-major index into an 11-column grid. Continuing the example, xIdx 3 and yIdx
                // 0 give index 3, which is "ㅓ" and "eo". Likewise, xIdx 2 and yIdx 1 give 13,
                // which is "갸" and "gya".
                val answerIdx = xIdx + (yIdx * 11)

                // Laid out in 15 rows of 11 entries, with the same indexing as romanStr below.
                val answerStr = arrayOf(
                    " ", "ㅏ", "ㅑ", "ㅓ", "ㅕ", "ㅗ", "ㅛ", "ㅜ", "ㅠ", "ㅡ", "ㅣ", "ㄱ", "가", "갸", "거", "겨", "고", "교", "구", "규", "그", "기",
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
                    "ㅎ", "하", "햐", "허", "혀", "호", "효", "후", "휴", "흐", "히")

                val romanStr = arrayOf(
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
                    "h", "ha", "hya", "heo", "hyeo", "ho", "hyo", "hu", "hyu", "heu", "hi" )

                // Index 0 is the blank corner cell, so tapping it shows nothing and speaks
                // nothing.
                if (answerIdx != 0) {
                    val message = " " + answerStr[answerIdx] + " \n"
                    val phonetic = " (" + romanStr[answerIdx] + ")" + " "

                    val myFont1 = arrayOf<CharacterStyle>(ForegroundColorSpan(Color.BLACK))
                    val myFont2 = arrayOf<CharacterStyle>(ForegroundColorSpan(Color.BLACK), BackgroundColorSpan(Color.LTGRAY), RelativeSizeSpan(3.0f))
                    val myFont3 = arrayOf<CharacterStyle>(ForegroundColorSpan(Color.YELLOW), BackgroundColorSpan(Color.LTGRAY), RelativeSizeSpan(1.5f))
                    val spanList = ArrayList<SpanSegment>()
                    val stringBuilder = StringBuilder()
                    var segment: SpanSegment
                    // Each segment records the builder length before its text is appended, so its
                    // start is the text's offset in the final string.
                    segment = SpanSegment(stringBuilder.length, "", *myFont1)
                    spanList.add(segment)
                    stringBuilder.append("")
                    // Example: message " 갸 \n" has length 4, so the phonetic segment starts at
                    // offset 4.
                    segment = SpanSegment(stringBuilder.length, message, *myFont2)
                    spanList.add(segment)
                    stringBuilder.append(message)
                    segment = SpanSegment(stringBuilder.length, phonetic, *myFont3)
                    spanList.add(segment)
                    stringBuilder.append(phonetic)

                    val context = applicationContext

                    val spannableString = SpannableStringBuilder(stringBuilder.toString())
                    for (spanSegment in spanList) {
                        for (span in spanSegment.styles) {
                            // Every style of a segment covers exactly that segment's text, so the
                            // empty first segment's span covers no characters.
                            spannableString.setSpan(span, spanSegment.start, spanSegment.start + spanSegment.text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                    }
                    val toast = Toast.makeText(context, spannableString, Toast.LENGTH_SHORT)
                    // Positions the toast from the top-left corner, using the cell offsets
                    // computed above.
                    toast.setGravity(Gravity.LEFT or Gravity.TOP, xFinalOffset, yFinalOffset)
                    toast.show()

                    WordQuizActivity.speak2(answerStr[answerIdx], true)
                }
            }
            // Cleared on every ACTION_UP, tap or not, so the next gesture starts fresh.
            dragging = false
        }
        // Saved on every event, including ACTION_DOWN, so the first scroll step is measured from
        // the previous event's position.
        lastTouchX = touchX
        lastTouchY = touchY

        return true
    }
}
