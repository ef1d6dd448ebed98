/*
 * Checks that MarkdownView links carry the theme's link styles and route clicks to the
 * ActionHandler with the URL and the flexmark node. The cases are inline links, reference links
 * with and without a definition, an empty definition that leaves plain text, and a handler that is
 * set only after composition.
 */
package com.valnorix.compose.markdown

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.LinkAnnotation
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.Link
import com.vladsch.flexmark.ast.LinkRef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LinkTest : ComposeTest() {
    @Test
    fun linkClickReachesHandlerWithUrlAndNode() {
        val handler = RecordingActionHandler()
        rule.setContent { MarkdownView("[text](https://example.org/a)", actionHandler = handler) }
        // The annotation over "text" (offsets 0..4) must be one Url whose styles equal the default
        // theme's link styles.
        val link = rule.onNodeWithText("text").annotatedText().getLinkAnnotations(0, 4).single().item as LinkAnnotation.Url
        assertEquals(MarkdownTheme().link, link.styles)
        rule.onNodeWithText("text").performClick()
        rule.runOnIdle {
            assertEquals("https://example.org/a", handler.clicks.single().first)
            // The node passed on is the inline Link itself.
            assertTrue(handler.clicks.single().second is Link)
        }
    }

    @Test
    fun referenceLinksUseDefinitionOrReferenceAndBlankIsPlain() {
        val handler = RecordingActionHandler()
        rule.setContent {
            // [undefined][nowhere] has no definition, so its click reports the reference text
            // "nowhere". The [blank] definition points to the empty URL <>.
            MarkdownView("[defined][d]\n\n[undefined][nowhere]\n\n[blank]\n\n[d]: https://example.org/d\n[blank]: <>", actionHandler = handler)
        }
        rule.onNodeWithText("defined").performClick()
        rule.onNodeWithText("undefined").performClick()
        rule.runOnIdle {
            assertEquals(listOf("https://example.org/d", "nowhere"), handler.clicks.map { it.first })
            // Both clicks pass the LinkRef node, whether the URL came from a definition or from
            // the reference.
            assertTrue(handler.clicks.all { it.second is LinkRef })
        }
        // An empty definition produces no link annotation at all, so "blank" stays plain text.
        assertTrue(rule.onNodeWithText("blank").annotatedText().getLinkAnnotations(0, 5).isEmpty())
    }

    @Test
    fun clickWithoutHandlerDoesNothing() {
        val handler = RecordingActionHandler()
        // Held in snapshot state, so assigning it recomposes the view with the new handler.
        var current: ActionHandler? by mutableStateOf(null)
        rule.setContent { MarkdownView("[text](https://example.org)", actionHandler = current) }
        rule.onNodeWithText("text").performClick()
        rule.runOnIdle { current = handler }
        rule.onNodeWithText("text").performClick()
        // Only the click made once the handler is set reaches it.
        rule.runOnIdle { assertEquals(listOf("https://example.org"), handler.clicks.map { it.first }) }
    }
}
