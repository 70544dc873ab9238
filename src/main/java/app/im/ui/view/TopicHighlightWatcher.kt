package app.im.ui.view

import ak.im.module.AKTopic
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import app.im.R

/**
 * Colours the topic the input starts with ("#name#", as AKTopic.findTopic reads it) while the
 * user types; the colour goes when the text no longer starts with a topic.
 */
class TopicHighlightWatcher(private val layout: FaceRelativeLayout) : TextWatcher {

    /** Only these spans are removed again, so other colours in the input are kept. */
    private class TopicSpan(color: Int) : ForegroundColorSpan(color)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (s == null) return
        for (span in s.getSpans(0, s.length, TopicSpan::class.java)) {
            s.removeSpan(span)
        }
        val topic = AKTopic.findTopic(s.toString()) ?: return
        val color = ContextCompat.getColor(layout.context, R.color.topic_color)
        s.setSpan(TopicSpan(color), 0, topic.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
