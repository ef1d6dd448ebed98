package com.valnorix.compose.markdown

/**
 * Adapts an (index, item) key to an index-only one; indices must be within items.
 */
private fun <T> indexedItemKey(
    key: (index: Int, item: T) -> Any,
    items: List<T>,
): (Int) -> Any = { index ->
    key.invoke(index, items[index])
}
