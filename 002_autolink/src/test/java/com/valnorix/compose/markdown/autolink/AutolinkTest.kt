/*
 * Checks AutolinkMarkdownRenderPlugin. A bare URL and a mail address each become a link. The link
 * styles follow the plugin's styles argument when it changes. Clicks pass the handler the URL,
 * with "mailto:" added for the address, together with the AutoLink or MailLink node.
 */
package com.valnorix.compose.markdown.autolink

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import com.valnorix.compose.markdown.ComposeTest
import com.valnorix.compose.markdown.MarkdownView
import com.valnorix.compose.markdown.RecordingActionHandler
import com.valnorix.compose.markdown.annotatedText
import com.vladsch.flexmark.ast.AutoLink
import com.vladsch.flexmark.ast.MailLink
import org.junit.Assert.assertEquals
import org.junit.Test

class AutolinkTest : ComposeTest() {
    @Test
    fun bareUrlAndMailAddressBecomeLinks() {
        val handler = RecordingActionHandler()
        // This state is read inside setContent, so changing it recomposes the view with a plugin
        // built from the new styles.
        val styles = mutableStateOf(TextLinkStyles(SpanStyle(color = Color.Green)))
        rule.setContent {
            MarkdownView("https://example.org/page\n\nname@host.org", plugins = listOf(AutolinkMarkdownRenderPlugin(styles.value)), actionHandler = handler)
        }
        // Reads the styles of the single link annotation over the URL's first character.
        fun urlStyles() = (rule.onNodeWithText("https://example.org/page").annotatedText().getLinkAnnotations(0, 1).single().item as LinkAnnotation.Url).styles
        assertEquals(styles.value, urlStyles())
        styles.value = TextLinkStyles(SpanStyle(color = Color.Red))
        rule.waitForIdle()
        // After recomposition the annotation carries the red styles, not the green ones.
        assertEquals(styles.value, urlStyles())
        rule.onNodeWithText("https://example.org/page").performClick()
        rule.onNodeWithText("name@host.org").performClick()
        rule.runOnIdle {
            // The mail address reaches the handler with a "mailto:" prefix, while the web address
            // arrives unchanged.
            assertEquals(listOf("https://example.org/page", "mailto:name@host.org"), handler.clicks.map { it.first })
            assertEquals(listOf(AutoLink::class.java, MailLink::class.java), handler.clicks.map { it.second.javaClass })
        }
    }
}
