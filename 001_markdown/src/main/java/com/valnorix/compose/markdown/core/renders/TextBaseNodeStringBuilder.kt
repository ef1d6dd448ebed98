package com.valnorix.compose.markdown.core.renders

import com.valnorix.compose.markdown.render.CompositeChildNodeStringBuilder
import com.vladsch.flexmark.ast.TextBase

/**
 * The class is responsible for building the annotated string for text base nodes in markdown.
 * This class extends the [CompositeChildNodeStringBuilder] class and uses its default behavior
 * to build the string for text base nodes.
 */
class TextBaseNodeStringBuilder : CompositeChildNodeStringBuilder<TextBase>()
