package com.valnorix.compose.markdown.config

import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.misc.Extension

/**
 * A plugin adds parser extensions and the renderers for the nodes they make. Its renderers are
 * registered after the core ones, so a plugin's renderer replaces the core one for the same class.
 */
abstract class AbstractMarkdownRenderPlugin {
    open fun extensions(): List<Extension> = emptyList()

    open fun blockRenderers(): Map<Class<out Block>, IBlockRenderer<*>> = emptyMap()

    open fun inlineNodeStringBuilders(): Map<Class<out Node>, IInlineNodeStringBuilder<*>> = emptyMap()
}
