package com.valnorix.compose.markdown.core.renders

import com.valnorix.compose.markdown.render.IBlockRenderer
import com.vladsch.flexmark.ast.IndentedCodeBlock

/**
 * A block renderer for indented code blocks.
 */
class IndentedCodeBlockRenderer(
    renderCopyOverride: CodeWidgetRenderer<IndentedCodeBlock>? = null,
    renderContentOverride: CodeWidgetRenderer<IndentedCodeBlock>? = null,
    renderHeaderOverride: CodeWidgetRenderer<IndentedCodeBlock>? = null,
    codeAnnotator: CodeAnnotator? = BasicSyntaxHighlighter()
) : IBlockRenderer<IndentedCodeBlock> by CodeRenderer(
    renderCopyOverride,
    renderContentOverride,
    renderHeaderOverride,
    codeAnnotator
)
