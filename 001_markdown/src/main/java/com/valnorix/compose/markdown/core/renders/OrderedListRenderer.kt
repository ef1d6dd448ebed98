package com.valnorix.compose.markdown.core.renders

import com.vladsch.flexmark.ast.OrderedList

/**
 * This class is responsible for rendering ordered [OrderedList] in a Markdown document.
 * It extends the [ListRenderer] class and provides specific behavior for [OrderedList] nodes.
 */
class OrderedListRenderer : ListRenderer<OrderedList>()
