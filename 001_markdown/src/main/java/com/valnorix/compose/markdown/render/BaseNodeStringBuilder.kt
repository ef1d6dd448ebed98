/*
 * Walks a flexmark node's direct children in order and appends each one to this AnnotatedString
 * builder. Each child is handed to the inline builder that the registry returns for its runtime
 * class. A child with no registered builder falls back to an "[Unsupported: ...]" marker or to its
 * plain content text, depending on isShowNotSupported.
 */
package com.valnorix.compose.markdown.render

import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString.Builder

import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.valnorix.compose.markdown.util.contentText
import com.vladsch.flexmark.util.ast.Node

fun Builder.buildChildNodeAnnotatedString(
    parent: Node,
    indentLevel: Int = 1,
    inlineContentMap: MutableMap<String, MarkdownInlineView>,
    markdownTheme: MarkdownTheme,
    renderRegistry: RenderRegistry,
    actionHandler: State<ActionHandler?>? = null,
    isShowNotSupported: Boolean,
    nodeStringBuilderContext: NodeStringBuilderContext
) {
    // A parent with no children leaves the builder unchanged.
    var child = parent.firstChild
    while (child != null) {
        // The lookup is keyed on the child's runtime class, so any node type without a
        // registration takes the fallback below.
        val renderer = renderRegistry.getInlineNodeStringBuilder(child::class.java)
        if (renderer != null) {
            buildMarkdownInlineNodeString(renderer,
                child,
                inlineContentMap,
                markdownTheme,
                indentLevel,
                actionHandler,
                renderRegistry,
                isShowNotSupported,
                this,
                nodeStringBuilderContext
            )
        } else {
            if (isShowNotSupported) {
                this.append("[Unsupported: ${child::class.java.simpleName}]")
            } else {
                this.append(child.contentText())
            }
        }
        // The loop ends once a child has no next sibling.
        child = child.next
    }
}
