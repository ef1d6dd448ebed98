package com.valnorix.compose.markdown.util

import com.vladsch.flexmark.ast.BlockQuote
import com.vladsch.flexmark.ast.ListItem
import com.vladsch.flexmark.ast.OrderedList
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.ast.TextCollectingVisitor

/**
 * The node's plain text, with escapes resolved and markup left out; the raw source when the node
 * holds no text.
 */
fun Node.contentText(): String = TextCollectingVisitor().collectAndGetText(this).ifEmpty { chars.toString() }

/**
 * Whether the node lies inside a block quote at any depth.
 */
fun Node.isInQuoteBlock(): Boolean = generateSequence(parent) { it.parent }.any { it is BlockQuote }

/**
 * How many list items enclose the node: 0 for an item of a top-level list.
 */
val Node.indentLevel: Int
    get() = generateSequence(parent) { it.parent }.count { it is ListItem }

private val BulletMarkers = listOf("•", "◦", "▪")

/**
 * The marker drawn before a list item: the number from the list's start with the source's
 * delimiter for an ordered list, otherwise a bullet that changes with the nesting level.
 */
fun getMarkerText(node: ListItem): String {
    val list = node.parent
    if (list is OrderedList) {
        var index = 0
        var sibling = node.previous
        while (sibling != null) {
            index++
            sibling = sibling.previous
        }
        return "${list.startNumber + index}${list.delimiter}"
    }
    return BulletMarkers[node.indentLevel.coerceAtMost(BulletMarkers.lastIndex)]
}
