package com.valnorix.compose.markdown.core.renders

import com.vladsch.flexmark.ast.OrderedListItem

/**
 * This class is responsible for rendering ordered list items in a Markdown document.
 *
 * @param markerRenderer An optional renderer for the list item marker. If not provided, a default implementation is used.
 */
class OrderedListItemRenderer(markerRenderer: ListItemMarkerRenderer<OrderedListItem> = ListItemMarkerRendererImpl()) : BaseListItemRenderer<OrderedListItem>(markerRenderer)
