/*
 * Renders a flexmark Document root by passing its children to MarkdownChildren, stacked from the
 * top.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.render.MarkdownChildren
import com.vladsch.flexmark.util.ast.Document

@Composable
internal fun Document(node: Document, modifier: Modifier = Modifier) {
    // The outer modifier is wrapped to content size, and childModifierFactory returns a bare
    // Modifier, adding nothing per child.
    MarkdownChildren(
        node,
        modifier.wrapContentSize(),
        Arrangement.Top,
        childModifierFactory = { Modifier },
    )
}
