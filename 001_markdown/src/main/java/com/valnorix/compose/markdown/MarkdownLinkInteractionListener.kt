package com.valnorix.compose.markdown

import androidx.compose.runtime.State
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import com.vladsch.flexmark.util.ast.Node

/**
 * Forwards a link click to the action handler held in [action], read at click time; with no
 * handler the click does nothing.
 */
class MarkdownLinkInteractionListener(
    private val action: State<ActionHandler?>?,
    private val node: Node,
) : LinkInteractionListener {

    override fun onClick(link: LinkAnnotation) {
        link as? LinkAnnotation.Url ?: return
        action?.value?.handleUrlClick(link.url, node)
    }
}
