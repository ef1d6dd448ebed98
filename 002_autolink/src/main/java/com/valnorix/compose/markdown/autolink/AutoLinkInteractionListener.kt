/*
 * Forwards a click on an autolink to whatever action handler the state holds at click time,
 * passing the URL and its source node.
 */
package com.valnorix.compose.markdown.autolink

import androidx.compose.runtime.State
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import com.valnorix.compose.markdown.ActionHandler
import com.vladsch.flexmark.util.ast.Node

class AutoLinkInteractionListener(private val actionHandler: State<ActionHandler?>?, private val node: Node) :
    LinkInteractionListener {

    override fun onClick(link: LinkAnnotation) {
        // Only URL annotations are handled; others are ignored.
        link as? LinkAnnotation.Url  ?: return
        actionHandler?.value?.handleUrlClick(link.url, node)
    }
}
