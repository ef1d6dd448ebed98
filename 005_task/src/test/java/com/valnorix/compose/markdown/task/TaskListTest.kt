package com.valnorix.compose.markdown.task

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.valnorix.compose.markdown.ComposeTest
import com.valnorix.compose.markdown.MarkdownView
import org.junit.Assert.assertEquals
import org.junit.Test

class TaskListTest : ComposeTest() {
    /** Records the runs of text drawn on it, in drawing order (Compose draws its text as runs). */
    private class TextRecordingCanvas(bitmap: Bitmap) : Canvas(bitmap) {
        val texts = mutableListOf<String>()

        override fun drawTextRun(
            text: CharSequence, start: Int, end: Int, contextStart: Int, contextEnd: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint,
        ) {
            texts += text.subSequence(start, end).toString()
            super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint)
        }
    }

    @Test
    fun openAndDoneItemsGetTheirMarkers() {
        rule.setContent { MarkdownView("- [ ] open\n- [x] done\n", plugins = listOf(TaskMarkdownRenderPlugin())) }
        val view = rule.activity.window.decorView
        val canvas = TextRecordingCanvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        rule.runOnIdle { view.draw(canvas) }
        // Each item draws its marker behind it, then its text.
        assertEquals(listOf("☐", "open", "☑", "done"), canvas.texts)
    }
}
