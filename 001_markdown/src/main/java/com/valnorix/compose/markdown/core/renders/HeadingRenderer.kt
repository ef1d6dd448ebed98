/*
 * Renders heading blocks with the generic text block renderer, adding nothing.
 */
package com.valnorix.compose.markdown.core.renders

import com.vladsch.flexmark.ast.Heading

class HeadingRenderer : TextBlockRenderer<Heading>()
