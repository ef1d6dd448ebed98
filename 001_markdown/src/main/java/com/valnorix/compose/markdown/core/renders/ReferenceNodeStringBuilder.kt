/*
 * Handles flexmark Reference nodes during inline annotated-string building by emitting nothing, so
 * reference definitions add no text, styles or inline content to the output.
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
import com.vladsch.flexmark.ast.Reference

/**
 * The builder for the reference node.
 * Reference nodes are used to represent links or images in markdown.
 * Default do nothing.
 */
class ReferenceNodeStringBuilder : IInlineNodeStringBuilder<Reference> {
    /**
     * The body is empty, so nothing is appended to the builder and inlineContentMap stays
     * unchanged. None of the theme, handler, indent, registry or context arguments are read, so a
     * Reference adds zero characters whatever the caller passes.
     */
    override fun AnnotatedString.Builder.buildInlineNodeString(
        node: Reference,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext,
    ) {}
}
