/*
 * Bullet list items reuse BaseListItemRenderer, with ListItemMarkerRendererImpl as the default
 * marker renderer.
 */
package com.valnorix.compose.markdown.core.renders

import com.vladsch.flexmark.ast.BulletListItem

class BulletListItemRenderer(
    markerRenderer: ListItemMarkerRenderer<BulletListItem> = ListItemMarkerRendererImpl()
) : BaseListItemRenderer<BulletListItem>(
    markerRenderer,
)
