/*
 * Collects text and size spans in a SpannableStringBuilder and, in build, writes the result to the
 * TextView if there is one.
 */
package span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView

/** Builds a TextView's text in pieces; a style covers what was appended since the last endStyle(). */
class SpanBuilder private constructor(private val textView: TextView?) {
    private val text = SpannableStringBuilder()
    private var styleStart = 0
    private var size = 0

    fun append(part: CharSequence): SpanBuilder = apply { text.append(part) }

    /** Text size in pixels. */
    fun size(px: Int): SpanBuilder = apply { size = px }

    fun endStyle(): SpanBuilder = apply {
        // Example: append "12", then size(30), then endStyle() sets a 30px span over 0..2; a
        // second endStyle() without size adds no span, and the next style starts after the text
        // already appended.
        if (size > 0) text.setSpan(AbsoluteSizeSpan(size), styleStart, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        size = 0
        styleStart = text.length
    }

    /** Sets the text on the view and returns it. */
    fun build(): CharSequence = text.also { textView?.text = it }

    companion object {
        fun with(textView: TextView?) = SpanBuilder(textView)
    }
}
