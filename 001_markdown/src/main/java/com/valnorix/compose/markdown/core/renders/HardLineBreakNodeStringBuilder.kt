/*
 * Turns a Markdown hard line break into a newline in the annotated string being built for the
 * surrounding text.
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
import com.vladsch.flexmark.ast.HardLineBreak

class HardLineBreakNodeStringBuilder : IInlineNodeStringBuilder<HardLineBreak> {

    /**
     * The theme, action handler, indent level and registry go unused: the break carries no style
     * or inline content of its own, so only the text changes.
     */
    override fun AnnotatedString.Builder.buildInlineNodeString(
        node: HardLineBreak,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext
    ) {
        // Only a single newline is appended and no style is pushed, so it takes whatever styles
        // are already open in the builder.
        append("\n")
    }
}
