package com.valnorix.compose.markdown.widget

fun interface CalculateGutterLineNumber {
    /**
     * Calculates the gutter line numbers for a wrapped text view.
     *
     * This function takes the offsets of original lines and the offsets of visual lines
     * (after text wrapping) to determine the line number displayed in the gutter
     * for each visual line.
     *
     * @param originalLineStartOffset A list of starting character offsets for each original line.
     * @param visualLineStartOffset A list of starting character offsets for each visual line
     *  (i.e., lines as they are displayed on screen after wrapping).
     * @return A list of integers, where each integer is the zero-based original line index
     *  for the corresponding visual line, or [EMPTY_LINE_INDEX] for a continuation line.
     */
    operator fun invoke(originalLineStartOffset: List<Int>, visualLineStartOffset: List<Int>): List<Int>

    companion object {

        // Int.MIN_VALUE can never equal a zero-based line index, so it marks continuation rows
        // without ambiguity.
        const val EMPTY_LINE_INDEX = Int.MIN_VALUE

        /**
         * Default CalculateGutterLineNumber to calculate line numbers displayed
         * in Gutter according to the character offset of the actual editor text
         * (after packaging) and after packaging
         *
         * - Example
         * --------------------------------------------------
         * | Gutter | Editor Text
         * --------------------------------------------------
         * | 1      | This is the character                 <───actualEditorLineIndex = 1
         * |        | that is not displayed in the gutter   <───actualEditorLineIndex = 1
         * |        | because it is packaged text(The       <───actualEditorLineIndex = 1
         * |        | long text will be displayed on a new  <───actualEditorLineIndex = 1
         * |        | line). This is an empty line area     <───actualEditorLineIndex = 1
         * |        |                                       <───actualEditorLineIndex = 1
         * | 2      | This is the next line of text.        <───actualEditorLineIndex = 2
         * | 3      |                                       <───actualEditorLineIndex = 3
         * | 4      | Next line of text.                    <───actualEditorLineIndex = 4
         */
        val DefaultCalculateGutterLineNumber = CalculateGutterLineNumber { originalLineStartOffset, visualLineStartOffset ->
            buildList {
                // Starting at -1 means the first visual line, whose offset is at least 0, always
                // opens original line 0.
                var originalLineIndex = 0
                var lastOriginalLineEnd = -1

                // A visual line that starts past the current original line's last offset opens the
                // next original line; any other is a wrapped continuation. Example: original [0,
                // 10] and visual [0, 5, 10] give [0, EMPTY_LINE_INDEX, 1].
                visualLineStartOffset.forEach { currentVisualLineStartOffset ->
                    if (currentVisualLineStartOffset > lastOriginalLineEnd) {
                        add(originalLineIndex)
                        // Once the last original line is reached, the end becomes Int.MAX_VALUE -
                        // 1, so every remaining visual line counts as a continuation.
                        originalLineIndex++
                        lastOriginalLineEnd = originalLineStartOffset.getOrElse(originalLineIndex) { Int.MAX_VALUE } - 1
                    } else {
                        add(EMPTY_LINE_INDEX)
                    }
                }
            }
        }
    }
}
