package common

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle

/**
 * Text built from spans, each recorded at its start offset with its styles. The constructor's
 * styles make the first, empty span.
 */
class SpanTextBuilder(styles: Array<CharacterStyle>) {
    class Span(val start: Int, val text: String, val styles: Array<CharacterStyle>)

    val text = StringBuilder()
    val spans = ArrayList<Span>()

    init {
        spans.add(Span(0, "", styles))
    }

    fun build(): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text.toString())
        for (span in spans) {
            for (style in span.styles) {
                builder.setSpan(style, span.start, span.start + span.text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        return builder
    }
}
