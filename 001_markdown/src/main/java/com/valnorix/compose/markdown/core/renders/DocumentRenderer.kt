/*
 * Adapts the Document composable to the block renderer interface, passing the root node and
 * modifier through unchanged.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.vladsch.flexmark.util.ast.Document

class DocumentRenderer : IBlockRenderer<Document> {
    @Composable
    override fun Invoke(node: Document, modifier: Modifier) {
        Document(node, modifier)
    }
}
