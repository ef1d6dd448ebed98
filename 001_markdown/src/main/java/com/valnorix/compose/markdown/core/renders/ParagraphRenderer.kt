package com.valnorix.compose.markdown.core.renders

import com.vladsch.flexmark.ast.Paragraph

/**
 * Renderer for [Paragraph] nodes in the Markdown AST.
 * Inheriting [TextBlockRenderer] for consistent text rendering.
 */
class ParagraphRenderer : TextBlockRenderer<Paragraph>()
