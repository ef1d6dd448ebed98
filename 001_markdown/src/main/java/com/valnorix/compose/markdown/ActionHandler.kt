package com.valnorix.compose.markdown

import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.Node

/**
 * Receives the user's clicks on rendered markdown; implemented by the library's caller.
 */
interface ActionHandler {
    fun handleUrlClick(url: String, node: Node)

    fun handleCopyClick(block: Block)

    fun handleImageClick(url: String, node: Node)
}
