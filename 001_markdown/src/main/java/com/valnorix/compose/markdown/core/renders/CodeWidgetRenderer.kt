package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vladsch.flexmark.util.ast.Block

/**
 * Draws one part of a code block, such as its header, its Copy label or its code.
 */
interface CodeWidgetRenderer<T : Block> {
    @Composable
    operator fun invoke(block: T, modifier: Modifier)
}
