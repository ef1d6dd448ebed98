/*
 * Registers flexmark's autolink parser extension and maps AutoLink and MailLink nodes to their
 * inline string builders, which share the optional link styles.
 */
package com.valnorix.compose.markdown.autolink

import androidx.compose.ui.text.TextLinkStyles
import com.valnorix.compose.markdown.config.AbstractMarkdownRenderPlugin
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.vladsch.flexmark.ast.AutoLink
import com.vladsch.flexmark.ast.MailLink
import com.vladsch.flexmark.ext.autolink.AutolinkExtension
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.misc.Extension

class AutolinkMarkdownRenderPlugin(
    private val linkStyles: TextLinkStyles? = null
) : AbstractMarkdownRenderPlugin() {

    override fun extensions(): List<Extension> {
        return listOf(AutolinkExtension.create())
    }

    /**
     * A null linkStyles is passed through, so each builder falls back to the theme's link style.
     */
    override fun inlineNodeStringBuilders(): Map<Class<out Node>, IInlineNodeStringBuilder<*>> {
        return mapOf(
            AutoLink::class.java to AutoLinkNodeStringBuilder(linkStyles),
            MailLink::class.java to MailLinkNodeStringBuilder(linkStyles),
        )
    }

}
