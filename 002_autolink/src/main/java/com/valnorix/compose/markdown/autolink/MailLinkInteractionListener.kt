/*
 * Forwards a click on an email link to the action handler the state holds at click time, passing
 * the mailto URL and its source node.
 */
package com.valnorix.compose.markdown.autolink

import androidx.compose.runtime.State
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import com.valnorix.compose.markdown.ActionHandler
import com.vladsch.flexmark.util.ast.Node

class MailLinkInteractionListener(
    private val actionHandler: State<ActionHandler?>?,
    private val node: Node,
) : LinkInteractionListener {

    override fun onClick(link: LinkAnnotation) {
        // Other annotations are ignored.
        link as? LinkAnnotation.Url ?: return
        actionHandler?.value?.handleUrlClick(link.url, node)
    }
}
