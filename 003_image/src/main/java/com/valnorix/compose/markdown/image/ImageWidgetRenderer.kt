package com.valnorix.compose.markdown.image

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vladsch.flexmark.util.ast.Node

/**
 * Draws a view in place of an image, such as while it loads or when it fails.
 */
fun interface ImageWidgetRenderer {
    @Composable
    operator fun invoke(url: String, contentDescription: String?, node: Node, modifier: Modifier)
}
