package com.valnorix.compose.markdown.core.renders

import com.valnorix.compose.markdown.render.IBlockRenderer
import com.vladsch.flexmark.ast.FencedCodeBlock

/**
 * A block renderer for fenced (```) blocks.
 */
class FencedCodeBlockRenderer(
    renderCopyOverride: CodeWidgetRenderer<FencedCodeBlock>? = null,
    renderContentOverride: CodeWidgetRenderer<FencedCodeBlock>? = null,
    renderHeaderOverride: CodeWidgetRenderer<FencedCodeBlock>? = null,
    codeAnnotator: CodeAnnotator? = BasicSyntaxHighlighter()
) : IBlockRenderer<FencedCodeBlock> by CodeRenderer(
    renderCopyOverride,
    renderContentOverride,
    renderHeaderOverride,
    codeAnnotator
)
