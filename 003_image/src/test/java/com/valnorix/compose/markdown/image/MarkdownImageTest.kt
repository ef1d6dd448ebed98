/*
 * Renders two MarkdownImage calls, one for a real PNG written to a temp file and one for a path
 * that does not exist, with text renderers standing in for the loading and error states. The test
 * waits until the missing file shows its error text and the real file has left its loading text.
 * It then clicks the loaded image and checks that the recorded click carries that file's path and
 * the shared node.
 */
package com.valnorix.compose.markdown.image

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.ComposeTest
import com.valnorix.compose.markdown.RecordingActionHandler
import com.valnorix.compose.markdown.config.LocalActionHandlerProvider
import com.vladsch.flexmark.ast.Image
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class MarkdownImageTest : ComposeTest() {
    @Test
    fun loadsFileShowsErrorViewAndForwardsClicks() {
        // A real 20 by 10 PNG is written so decoding can succeed, and use closes the stream before
        // the image is loaded.
        val file = File.createTempFile("pic", ".png").apply {
            outputStream().use { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val handler = RecordingActionHandler()
        val node = Image()
        val loading = ImageWidgetRenderer { url, _, _, _ -> Text("loading $url") }
        val error = ImageWidgetRenderer { url, _, _, _ -> Text("failed $url") }
        rule.setContent {
            // The handler is supplied as a MutableState through the composition local rather than
            // passed to MarkdownImage.
            CompositionLocalProvider(LocalActionHandlerProvider provides mutableStateOf<ActionHandler?>(handler)) {
                Column {
                    MarkdownImage(file.path, "picture", node, error, loading)
                    MarkdownImage("/no/such/file.png", "missing", node, error, loading)
                }
            }
        }
        // Both conditions are needed because loading is asynchronous. The wait ends only once the
        // failure text has appeared and the real file's loading text is gone, and it fails after
        // 10 seconds.
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("failed /no/such/file.png").fetchSemanticsNodes().isNotEmpty() &&
                rule.onAllNodesWithText("loading ${file.path}").fetchSemanticsNodes().isEmpty()
        }
        rule.onNodeWithText("failed ${file.path}").assertDoesNotExist()
        rule.onNodeWithContentDescription("picture").assertIsDisplayed().performClick()
        rule.runOnIdle { assertEquals(listOf("image:${file.path}" to node), handler.clicks) }
    }
}
