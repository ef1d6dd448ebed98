package com.valnorix.compose.markdown.style

/**
 * How a list marker lines up with the first line of its item's text.
 */
enum class MarkerAlignment {
    /** The marker's top at the line's top. */
    Top,

    /** The marker's centre at the line's centre. */
    Center,

    /** The marker's baseline on the line's baseline. */
    Baseline,
}
