/*
 * Compose UI tests that drive code blocks through MarkdownView: the header and Copy label, default
 * highlighting against a caller's annotator, the line-number gutter, the height cap and the
 * selection guard. Each test renders markdown and then finds semantics nodes by their text. The
 * theme helper changes only the code block settings.
 */
package com.valnorix.compose.markdown

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalTextToolbar
import androidx.compose.ui.platform.TextToolbar
import androidx.compose.ui.platform.TextToolbarStatus
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.valnorix.compose.markdown.config.AbstractMarkdownRenderPlugin
import com.valnorix.compose.markdown.core.renders.CodeAnnotator
import com.valnorix.compose.markdown.core.renders.FencedCodeBlockRenderer
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.style.CodeBlockTheme
import com.valnorix.compose.markdown.style.CodeColors
import com.valnorix.compose.markdown.style.CodeContentTheme
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.util.ast.Block
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CodeBlockTest : ComposeTest() {
    /**
     * Builds a theme whose code block settings alone differ from the defaults.
     */
    private fun theme(content: CodeContentTheme = CodeContentTheme(), showHeader: Boolean = true, showCopy: Boolean = true) =
        MarkdownTheme(codeBlockTheme = CodeBlockTheme(contentTheme = content, showHeader = showHeader, showCopyButton = showCopy))

    @Test
    fun headerShowsLanguageAndCopyReachesHandler() {
        val handler = RecordingActionHandler()
        rule.setContent {
            Column {
                // Holds a fenced kotlin block and an indented block, which has no info string.
                // This is the only view given the recording handler.
                MarkdownView("```kotlin\nval a = 1\n```\n\n    indented\n", actionHandler = handler)
                MarkdownView("```js\nno header\n```", theme = theme(showHeader = false))
                MarkdownView("```py\nno copy\n```", theme = theme(showCopy = false))
                MarkdownView("```sh\nno handler\n```")
            }
        }
        rule.onNodeWithText("kotlin").assertIsDisplayed()
        // No block is fenced with the word Text, so this label is expected on a block without a
        // language.
        rule.onNodeWithText("Text").assertIsDisplayed()
        rule.onNodeWithText("js").assertDoesNotExist()
        rule.onNodeWithText("py").assertIsDisplayed()
        // Five blocks are rendered across the four views, and exactly three Copy labels are
        // expected.
        rule.onAllNodesWithText("Copy").assertCountEquals(3)
        // Index 0 is the kotlin block, the first Copy in tree order.
        rule.onAllNodesWithText("Copy")[0].performClick()
        // This Copy lies in a view with no action handler, so single() below checks that its click
        // records nothing.
        rule.onAllNodesWithText("Copy")[2].performClick()
        rule.runOnIdle {
            val block = handler.clicks.single().second as FencedCodeBlock
            // contentChars excludes the fence lines but keeps the code's trailing line break.
            assertEquals("val a = 1\n", block.contentChars.toString())
        }
    }

    @Test
    fun codeIsHighlightedOrAnnotatedByTheCaller() {
        val custom = object : CodeAnnotator {
            // Prefixes the language and trims the code, so "int x;\n" shows as "[c] int x;".
            override fun annotate(code: String, language: String, node: Block) = AnnotatedString("[$language] ${code.trim()}")
        }
        // Replaces the renderer for fenced blocks only in the view that receives this plugin.
        val plugin = object : AbstractMarkdownRenderPlugin() {
            override fun blockRenderers(): Map<Class<out Block>, IBlockRenderer<*>> =
                mapOf(FencedCodeBlock::class.java to FencedCodeBlockRenderer(codeAnnotator = custom))
        }
        rule.setContent {
            Column {
                MarkdownView("```kotlin\nval s = \"str\" // note\nreturn 42\n```")
                MarkdownView("```c\nint x;\n```", plugins = listOf(plugin))
                MarkdownView("```python\nx = 1 # py note\n```")
            }
        }
        val code = rule.onNodeWithText("val s", substring = true).annotatedText()
        val colors = CodeColors()
        // Each part must lie under exactly one span of the default CodeColors colour, so the
        // default highlighter must be built with CodeColors().
        mapOf("val" to colors.keyword, "\"str\"" to colors.string, "// note" to colors.comment, "42" to colors.number, "return" to colors.keyword)
            .forEach { (part, color) -> assertEquals(part, color, code.spansOver(part).single().color) }
        // Neither "s" nor "=" matches any token, so this gap gets no span.
        assertTrue(code.spansOver(" s = ").isEmpty())
        // "python" selects the `#` comment regex.
        assertEquals(colors.comment, rule.onNodeWithText("x = 1", substring = true).annotatedText().spansOver("# py note").single().color)
        rule.onNodeWithText("[c] int x;").assertIsDisplayed()
    }

    @Test
    fun lineNumbersLeaveWrappedRowsUnnumbered() {
        rule.setContent {
            // Three source lines. The middle one, 60 repeats of "word ", wraps onto several rows.
            MarkdownView("```\nfirst\n${"word ".repeat(60)}\nlast\n```", theme = theme(CodeContentTheme(showLineNumber = true)))
        }
        // The gutter text is its rows joined by line breaks.
        val rows = rule.onNode(hasText("1\n2", substring = true)).annotatedText().text.split("\n")
        assertEquals(listOf("1", "2"), rows.take(2))
        assertEquals("3", rows.last())
        // More than three rows proves that the middle line wrapped. Its extra rows must each be a
        // single space. The row list is the failure message.
        assertTrue(rows.toString(), rows.size > 3 && rows.subList(2, rows.lastIndex).all { it == " " })
    }

    @Test
    fun heightCapsAndScrolls() {
        rule.setContent {
            // Thirty lines cannot fit in a 50dp cap.
            MarkdownView("```\n${(1..30).joinToString("\n")}\n```", theme = theme(CodeContentTheme(height = 50.dp)))
        }
        val scroller = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).fetchSemanticsNode()
        // Converts 50dp to pixels with the test density, allowing 1px of error.
        assertEquals(50.dp.value * rule.density.density, scroller.size.height.toFloat(), 1f)
        // A positive maximum scroll value shows that the content is taller than the cap.
        assertTrue(scroller.config[SemanticsProperties.VerticalScrollAxisRange].maxValue() > 0f)
    }

    @Test
    fun disableSelectionKeepsCodeOutOfSelection() {
        // Counts showMenu calls. Any selection would open the menu, so zero means no selection
        // began.
        var shown = 0
        val toolbar = object : TextToolbar {
            override val status = TextToolbarStatus.Hidden
            override fun hide() {}
            override fun showMenu(rect: Rect, onCopyRequested: (() -> Unit)?, onPasteRequested: (() -> Unit)?, onCutRequested: (() -> Unit)?, onSelectAllRequested: (() -> Unit)?) {
                shown++
            }
        }
        rule.setContent {
            // Installs the counting toolbar in place of the platform one.
            CompositionLocalProvider(LocalTextToolbar provides toolbar) {
                SelectionContainer {
                    Column {
                        MarkdownView("```\nguarded\n```", theme = theme(CodeContentTheme(disableSelection = true)))
                    }
                }
            }
        }
        // On selectable text a long press starts a selection (whose handles need resources that
        // these tests lack); on guarded code it starts none.
        rule.onNodeWithText("guarded").performTouchInput { longClick() }
        // Waits for pending work before checking that the menu never opened.
        rule.runOnIdle { assertEquals(0, shown) }
    }
}
