/*
 * Renders a flexmark ListItem as a Compose layout with the marker drawn beside its content. The
 * marker is measured through the injected marker renderer. Its width plus the themed spacer width
 * becomes a pixel offset, and a custom measure policy stacks every child at that x position. The
 * marker is drawn behind the content. It uses the theme's marker alignment only when first-line
 * metrics for this node are in the node data map, and Top otherwise. Figure-space strings sized by
 * the indent level pad the content before non-first nodes.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import com.valnorix.compose.markdown.config.LocalNodeDataMap
import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.MarkdownChildren
import com.valnorix.compose.markdown.style.MarkerAlignment
import com.valnorix.compose.markdown.util.indentLevel
import com.valnorix.compose.markdown.util.isInQuoteBlock
import com.valnorix.compose.markdown.widget.SelectionFormatText
import com.vladsch.flexmark.ast.ListItem

/**
 * Base renderer for markdown list items ([ListItem]).
 *
 * This renderer handles the common layout of a list item: it measures the marker (bullet or number),
 * calculates the horizontal offset for the content, and draws the marker behind the content using
 * the provided [ListItemMarkerRenderer].
 *
 * It uses a custom [Layout] that places the children one below another, shifted right by the
 * marker width plus the marker spacer width.
 *
 * @param markerRenderer The renderer responsible for measuring and drawing the list marker.
 */
open class BaseListItemRenderer<T : ListItem>(
    private val markerRenderer: ListItemMarkerRenderer<in T> = ListItemMarkerRendererImpl(),
) : IBlockRenderer<T> {
  @Composable
  override fun Invoke(node: T, modifier: Modifier) {
    val theme = currentTheme()
    val listTheme = theme.listTheme
    val indentLevel = node.indentLevel
    // Loose lists use the general spacer height between children, and tight lists use the list
    // theme's smaller tight spacer height.
    val spacerHeight =
        if (node.isLoose) {
          theme.spacerTheme.spacerHeight
        } else {
          theme.listTheme.tightListSpacerHeight
        }
    val isInQuoteBlock = node.isInQuoteBlock()
    val listMarkerTextStyle =
        listTheme.markerTextStyle ?: theme.textStyle
    val quoteTextStyle = theme.blockQuoteTheme.textStyle

    // Merging with null leaves the list marker style unchanged, so the block-quote style overrides
    // it only inside a quote.
    val markerTextStyle =
        listMarkerTextStyle.merge(
            if (isInQuoteBlock) {
              quoteTextStyle
            } else null,
        )
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val textMarkerSpacerWidthPx = with(density) { listTheme.markerSpacerWidth.toPx() }

    val markerTextLayoutResult =
        markerRenderer.measureMarker(
            textMeasurer,
            node,
            markerTextStyle,
        )

    // The spacer width is truncated by toInt. For example, a 24px marker with an 8.6px spacer
    // gives an offset of 32px.
    val textOffset =
        markerTextLayoutResult.size.width + textMarkerSpacerWidthPx.toInt()
    val nodeDataMap = LocalNodeDataMap.current

    // The policy is keyed only on textOffset, so it is rebuilt when the marker width or spacer
    // changes and reused otherwise.
    val measurePolicy =
        remember(textOffset) {
          object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
              // Children lose the offset from the available width, clamped at zero. For example,
              // maxWidth 300 with offset 32 gives 268. minWidth is 0, so children may be narrower
              // than that.
              val childConstraints =
                  constraints.copy(
                      minWidth = 0,
                      maxWidth = (constraints.maxWidth - textOffset).coerceAtLeast(0),
                  )
              val placeables =
                  measurables.map { measurable ->
                    measurable.measure(childConstraints)
                  }

              // The height is the plain sum of child heights, because children are stacked with no
              // gap. Spacing between markdown children comes from MarkdownChildren's spacerHeight.
              val height = placeables.sumOf { it.height }

              // The layout reports the full incoming maxWidth, so the marker area left of
              // textOffset is part of this node's bounds.
              return layout(
                  constraints.maxWidth,
                  height,
              ) {
                var y = 0

                placeables.forEach { placeable ->
                  placeable.place(
                      x = textOffset,
                      y = y,
                  )
                  y += placeable.height
                }
              }
            }
          }
        }
    Layout(
        measurePolicy = measurePolicy,
        modifier =
            modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .drawBehind {
                  // The map is read in the draw phase, not during composition. A missing entry or
                  // a value of another type yields null and falls back to Top alignment with
                  // unspecified metrics.
                  val firstLineMetrics = nodeDataMap.get(node) as? FirstLineMetrics

                  val markerAlignment =
                      if (firstLineMetrics == null) {
                        MarkerAlignment.Top
                      } else {
                        listTheme.markerAlignment
                      }
                  with(markerRenderer) {
                    drawMarker(
                      markerTextLayoutResult,
                      firstLineMetrics ?: FirstLineMetrics.unspecified,
                      markerAlignment,
                  ) }
                },
        content = {
      if (node.parent?.firstChild != node && indentLevel > 0) {
        // The indent text is a separate measurable. Because of that, the policy stacks it as its
        // own row above the children, at the same offset.
        SelectionFormatText(
            "\u2007".repeat(indentLevel),
        )
      }
      MarkdownChildren(
          node = node,
          modifier = Modifier.wrapContentSize(),
          verticalArrangement = Arrangement.Top,
          spacerHeight = spacerHeight,
          beforeEachChildContent = { child, parent ->
            // figure-space indent before every child except the first
            if (child != parent.firstChild) {
              // Inside the item, non-first children get one more figure space than the item-level
              // indent.
              SelectionFormatText(
                  "\u2007".repeat(indentLevel + 1),
              )
            }
          },
      )
    })
  }
}
