package com.valnorix.compose.markdown.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vladsch.flexmark.util.ast.Block

/**
 * Draws one block node as a composable.
 */
interface IBlockRenderer<T : Block> {
    @Composable
    fun Invoke(node: T, modifier: Modifier)
}
