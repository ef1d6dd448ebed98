/*
 * Tests MarkdownView through its semantics. It checks block styles from the default theme, inline
 * styles and line breaks, and the marker or plain text shown for unsupported nodes. It also covers
 * the customisation points: theme overrides, a plugin that supplies a block renderer and an inline
 * string builder, render dependencies passed through a composition local, and a replacement inline
 * text renderer.
 */
package com.valnorix.compose.markdown

import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.valnorix.compose.markdown.config.AbstractMarkdownRenderPlugin
import com.valnorix.compose.markdown.config.LocalRenderDependencies
import com.valnorix.compose.markdown.config.LocalShowNotSupportedProvider
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.NodeStringBuilderContext
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.valnorix.compose.markdown.util.contentText
import com.vladsch.flexmark.ast.Paragraph
import com.vladsch.flexmark.ast.Text as TextNode
import com.vladsch.flexmark.ast.ThematicBreak
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.Node
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MarkdownViewTest : ComposeTest() {
    /**
     * Holds two heading levels, a paragraph, a nested quote, a thematic break and a link reference
     * definition. The definition must produce no text.
     */
    private val blocks = """
        # Title one
        ###### Title six

        A paragraph.

        > quoted
        > > nested quote

        ---

        [ref]: https://example.org
    """.trimIndent()

    @Test
    fun blocksShowWithTheirThemeStyles() {
        rule.setContent { MarkdownView(blocks) }
        val theme = MarkdownTheme()
        // last() takes the last of the spans over the heading. Its font size must equal h1's, and
        // the next line checks h6 the same way.
        assertEquals(theme.h1.fontSize, rule.onNodeWithText("Title one").annotatedText().spansOver("Title one").last().fontSize)
        assertEquals(theme.h6.fontSize, rule.onNodeWithText("Title six").annotatedText().spansOver("Title six").last().fontSize)
        rule.onNodeWithText("A paragraph.").assertIsDisplayed()
        // The quote colour is read from the layout's base text style, not from spans.
        assertEquals(theme.blockQuoteTheme.textStyle.color, rule.onNodeWithText("quoted").textLayout().layoutInput.style.color)
        val outer = rule.onNodeWithText("quoted").fetchSemanticsNode().positionInRoot.x
        val nested = rule.onNodeWithText("nested quote").fetchSemanticsNode().positionInRoot.x
        // The nested quote is laid out to the right of the outer one.
        assertTrue("nested quote is indented", nested > outer)
        rule.onNodeWithText("ref", substring = true).assertDoesNotExist()
    }

    @Test
    fun inlineStylesAndBreaks() {
        rule.setContent {
            // Two trailing spaces and <br> each make a line break, while a plain newline becomes a
            // space. The inline <span> tags are dropped and their text kept, as the expected
            // string below shows.
            MarkdownView("*em* **strong** ~~gone~~ H~2~O `val x`\nsoft  \nhard<br>br <span>html</span>")
        }
        val text = rule.onNodeWithText("em", substring = true).annotatedText()
        assertEquals("em strong gone H2O val x soft\nhard\nbr html", text.text)
        assertTrue(text.spansOver("em").any { it.fontStyle == FontStyle.Italic })
        assertTrue(text.spansOver("strong").any { it.fontWeight == FontWeight.Bold })
        assertTrue(text.spansOver("gone").any { it.textDecoration == TextDecoration.LineThrough })
        // The first "2" in the text is the subscript in H2O.
        assertTrue(text.spansOver("2").any { it.baselineShift == BaselineShift.Subscript })
        assertTrue(text.spansOver("val x").any { it.fontFamily == FontFamily.Monospace })
    }

    @Test
    fun unsupportedNodeShowsMarkerOrPlainText() {
        rule.setContent {
            // Inside this provider, unsupported nodes show an "[Unsupported: ...]" marker. The
            // view composed outside it shows the same image as its alt text.
            CompositionLocalProvider(LocalShowNotSupportedProvider provides true) {
                MarkdownView("see ![alt text](pic.png)\n\n<div>block</div>")
            }
            MarkdownView("plain ![alt text](pic.png)")
        }
        rule.onNodeWithText("see [Unsupported: Image]").assertIsDisplayed()
        rule.onNodeWithText("[Unsupported: HtmlBlock]").assertIsDisplayed()
        rule.onNodeWithText("plain alt text").assertIsDisplayed()
    }

    @Test
    fun themePluginsDependenciesAndInlineTextRenderer() {
        // A plugin replaces the paragraph renderer and adds one for thematic breaks; its text
        // builder reads a render dependency.
        val plugin = object : AbstractMarkdownRenderPlugin() {
            override fun blockRenderers(): Map<Class<out Block>, IBlockRenderer<*>> = mapOf(
                ThematicBreak::class.java to object : IBlockRenderer<ThematicBreak> {
                    @androidx.compose.runtime.Composable
                    override fun Invoke(node: ThematicBreak, modifier: Modifier) = Text("a break")
                },
            )

            override fun inlineNodeStringBuilders(): Map<Class<out Node>, IInlineNodeStringBuilder<*>> = mapOf(
                TextNode::class.java to object : IInlineNodeStringBuilder<TextNode> {
                    override fun AnnotatedString.Builder.buildInlineNodeString(
                        node: TextNode,
                        inlineContentMap: MutableMap<String, MarkdownInlineView>,
                        markdownTheme: MarkdownTheme,
                        actionHandler: State<ActionHandler?>?,
                        indentLevel: Int,
                        isShowNotSupported: Boolean,
                        renderRegistry: RenderRegistry,
                        nodeStringBuilderContext: NodeStringBuilderContext,
                    ) {
                        append("${node.contentText()}${nodeStringBuilderContext.renderDependencyContext["suffix"]}")
                    }
                },
            )
        }
        val theme = MarkdownTheme(h1 = TextStyle(fontSize = 40.sp, color = Color.Red))
        rule.setContent {
            // Supplies the dependency that the builder reads, turning the heading "Big" into
            // "Big!".
            CompositionLocalProvider(LocalRenderDependencies provides mapOf("suffix" to "!")) {
                MarkdownView("# Big\n\n***", theme = theme, plugins = listOf(plugin))
            }
            // The replacement renderer receives the paragraph and draws its own Text in place of
            // the default inline rendering.
            MarkdownView("custom", markdownInlineTextRenderer = { parent, _, _, _ ->
                Text("own ${(parent as Paragraph).contentText()}")
            })
        }
        // The red h1 from the custom theme still covers the heading text built by the plugin's
        // builder.
        assertEquals(Color.Red, rule.onNodeWithText("Big!").annotatedText().spansOver("Big!").last().color)
        rule.onNodeWithText("a break").assertIsDisplayed()
        rule.onNodeWithText("own custom").assertIsDisplayed()
    }
}
