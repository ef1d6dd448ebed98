/*
 * Handles raw inline HTML by turning only a br tag into a newline; any other inline HTML adds no
 * text to the string.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.NodeStringBuilderContext
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.HtmlInline

class HtmlInlineNodeStringBuilder : IInlineNodeStringBuilder<HtmlInline> {

    override fun AnnotatedString.Builder.buildInlineNodeString(
        node: HtmlInline,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext
    ) {
        // Trimming lets whitespace around the tag in the node's source still match, e.g. " <br/> "
        // becomes "<br/>".
        val text = node.chars.toString().trim()
        // matches requires the whole trimmed text to be the tag, so "<br>x" appends nothing.
        if (BR_REGEX.matches(text)) {
            append("\n")
        }
    }

    companion object {
        /**
         * Accepts <br>, <br/>, <br /> and <BR>: optional whitespace, an optional slash, any letter
         * case.
         */
        private val BR_REGEX = Regex("""<br\s*/?>""", RegexOption.IGNORE_CASE)
    }
}
