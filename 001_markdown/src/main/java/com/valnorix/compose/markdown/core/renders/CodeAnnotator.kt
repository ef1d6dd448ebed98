package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.AnnotatedString
import com.vladsch.flexmark.util.ast.Block

/**
 * Code annotator interface for annotating code. 
 */
interface CodeAnnotator {

    /**
     * Annotate the code with the given language.
     * 
     * @param code The code to annotate. 
     * @param language The language of the code.
     * @param node The block node of the code.
     */
    fun annotate(code: String, language: String, node: Block): AnnotatedString

}
