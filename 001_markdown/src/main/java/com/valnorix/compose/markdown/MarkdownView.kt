/*
 * Renders a markdown string as Compose content: MarkdownView parses the string with the parser
 * held in the config locals and hands the resulting flexmark document to MarkdownNode.
 * ProvideMarkdownConfig builds those locals from the core maps below and from the plugins'
 * extensions and renderers, so every renderer inside its content reads the same theme, parser,
 * registry, HTML converter, action handler and node data map. The two core maps key block
 * renderers and inline string builders by flexmark node class, and plugin entries are added after
 * them, so a plugin entry for the same class takes the core one's place. LazyMarkdownView goes
 * through the same provider but passes no inline text renderer.
 */
package com.valnorix.compose.markdown

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.config.AbstractMarkdownRenderPlugin
import com.valnorix.compose.markdown.config.LocalActionHandlerProvider
import com.valnorix.compose.markdown.config.LocalHtmlToMdConverter
import com.valnorix.compose.markdown.config.LocalMarkdownTheme
import com.valnorix.compose.markdown.config.LocalNodeDataMap
import com.valnorix.compose.markdown.config.LocalParser
import com.valnorix.compose.markdown.config.LocalRenderRegistry
import com.valnorix.compose.markdown.config.currentParser
import com.valnorix.compose.markdown.core.renders.BlockQuoteRenderer
import com.valnorix.compose.markdown.core.renders.BreakLineRenderer
import com.valnorix.compose.markdown.core.renders.BulletListItemRenderer
import com.valnorix.compose.markdown.core.renders.BulletListRenderer
import com.valnorix.compose.markdown.core.renders.CodeNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.DocumentRenderer
import com.valnorix.compose.markdown.core.renders.EmphasisNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.FencedCodeBlockRenderer
import com.valnorix.compose.markdown.core.renders.HardLineBreakNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.HeadingNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.HeadingRenderer
import com.valnorix.compose.markdown.core.renders.HtmlInlineNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.IndentedCodeBlockRenderer
import com.valnorix.compose.markdown.core.renders.LinkNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.LinkRefNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.OrderedListItemRenderer
import com.valnorix.compose.markdown.core.renders.OrderedListRenderer
import com.valnorix.compose.markdown.core.renders.ParagraphNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.ParagraphRenderer
import com.valnorix.compose.markdown.core.renders.ReferenceNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.SoftLineBreakNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.StrikethroughNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.StrongEmphasisNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.SubscriptNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.TextBaseNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.TextNodeStringBuilder
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineTextRenderer
import com.valnorix.compose.markdown.render.MarkdownNode
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.BlockQuote
import com.vladsch.flexmark.ast.BulletList
import com.vladsch.flexmark.ast.BulletListItem
import com.vladsch.flexmark.ast.Code
import com.vladsch.flexmark.ast.Emphasis
import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.ast.HardLineBreak
import com.vladsch.flexmark.ast.Heading
import com.vladsch.flexmark.ast.HtmlInline
import com.vladsch.flexmark.ast.IndentedCodeBlock
import com.vladsch.flexmark.ast.Link
import com.vladsch.flexmark.ast.LinkRef
import com.vladsch.flexmark.ast.OrderedList
import com.vladsch.flexmark.ast.OrderedListItem
import com.vladsch.flexmark.ast.Paragraph
import com.vladsch.flexmark.ast.Reference
import com.vladsch.flexmark.ast.SoftLineBreak
import com.vladsch.flexmark.ast.StrongEmphasis
import com.vladsch.flexmark.ast.Text
import com.vladsch.flexmark.ast.TextBase
import com.vladsch.flexmark.ast.ThematicBreak
import com.vladsch.flexmark.ext.gfm.strikethrough.Strikethrough
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughSubscriptExtension
import com.vladsch.flexmark.ext.gfm.strikethrough.Subscript
import com.vladsch.flexmark.html2md.converter.FlexmarkHtmlConverter
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.data.MutableDataSet

/**
 * Renders the markdown [content]: parses it with the core and [plugins]' parser extensions and
 * draws the document through the renderers of the core and of the plugins, styled by [theme].
 * Clicks on links and Copy labels go to [actionHandler]; [markdownInlineTextRenderer] replaces
 * the default drawing of a block's inline text.
 */
@Composable
fun MarkdownView(
    content: String,
    modifier: Modifier = Modifier,
    plugins: List<AbstractMarkdownRenderPlugin> = emptyList(),
    theme: MarkdownTheme = MarkdownTheme(),
    actionHandler: ActionHandler? = null,
    markdownInlineTextRenderer: MarkdownInlineTextRenderer? = null,
) {
    // The config has to wrap the parse: currentParser reads the parser that this very call
    // provides, and outside a provider it throws.
    ProvideMarkdownConfig(plugins, theme, actionHandler, markdownInlineTextRenderer) {
        val parser = currentParser()
        // The document is parsed again only when the parser or the content changes; because the
        // parser is keyed by the plugins' classes, a new list of the same plugin types keeps both
        // the parser and this document.
        val document = remember(parser, content) { parser.parse(content) }
        // MarkdownNode draws the root Document, which the core map sends to DocumentRenderer
        // unless a plugin registers its own renderer for the Document class.
        MarkdownNode(document, modifier)
    }
}

/**
 * Provides the config locals that the renderers read: the theme, the registry and parser built
 * from the core and [plugins], the HTML converter, the action handler and a node data map.
 */
@Composable
internal fun ProvideMarkdownConfig(
    plugins: List<AbstractMarkdownRenderPlugin>,
    theme: MarkdownTheme,
    actionHandler: ActionHandler?,
    markdownInlineTextRenderer: MarkdownInlineTextRenderer?,
    content: @Composable () -> Unit,
) {
    // Plugins have no equals: the parser, keyed by the plugins' classes, survives a new list of the
    // same plugins (no new parse or lazy load); the registry, whose builders carry the plugins'
    // settings, is rebuilt for each new list.
    val parser = remember(plugins.map { it::class }) {
        // Strikethrough and subscript parsing is always on, so the core builders for Strikethrough
        // and Subscript nodes have nodes to draw; the plugins' extensions follow in list order.
        val extensions = listOf(StrikethroughSubscriptExtension.create()) + plugins.flatMap { it.extensions() }
        // The parser is built from the extensions alone and held for as long as the set of plugin
        // classes stays the same.
        Parser.builder(MutableDataSet().set(Parser.EXTENSIONS, extensions)).build()
    }
    // The registry is rebuilt when the plugin list or the inline text renderer changes, even when
    // the theme stays the same.
    val registry = remember(plugins, markdownInlineTextRenderer) {
        // Adding a map and a list of pairs keeps the later entry for a key: for one class a
        // plugin's entry replaces the core one, and between two plugins the one later in the list
        // wins. For example, a plugin mapping Paragraph to its own renderer hides
        // ParagraphRenderer.
        RenderRegistry(
            blockRenderers = coreBlockRenderers + plugins.flatMap { it.blockRenderers().toList() },
            inlineNodeStringBuilders = coreInlineNodeStringBuilders + plugins.flatMap { it.inlineNodeStringBuilders().toList() },
            markdownInlineTextRenderer = markdownInlineTextRenderer,
        )
    }
    // The converter depends on neither the plugins nor the theme, so it is built once for as long
    // as this call stays in composition.
    val htmlToMdConverter = remember { FlexmarkHtmlConverter.builder().build() }
    // Per-composition data keyed by node; as a snapshot state map, a write to it recomposes the
    // renderers that read that entry. It is forgotten when this call leaves composition.
    val nodeDataMap = remember { mutableStateMapOf<Node, Any>() }
    // The handler goes in through rememberUpdatedState, so a new handler is seen by listeners that
    // read the State at click time without them being recreated, as
    // MarkdownLinkInteractionListener does.
    CompositionLocalProvider(
        LocalMarkdownTheme provides theme,
        LocalRenderRegistry provides registry,
        LocalParser provides parser,
        LocalHtmlToMdConverter provides htmlToMdConverter,
        LocalActionHandlerProvider provides rememberUpdatedState(actionHandler),
        LocalNodeDataMap provides nodeDataMap,
        content = content,
    )
}

/**
 * Top-level and built once, so these renderer instances are shared by every view in the process; a
 * renderer must not keep per-view state.
 */
private val coreBlockRenderers: Map<Class<out Node>, IBlockRenderer<*>> = mapOf(
    Document::class.java to DocumentRenderer(),
    Paragraph::class.java to ParagraphRenderer(),
    Heading::class.java to HeadingRenderer(),
    BlockQuote::class.java to BlockQuoteRenderer(),
    ThematicBreak::class.java to BreakLineRenderer(),
    FencedCodeBlock::class.java to FencedCodeBlockRenderer(),
    IndentedCodeBlock::class.java to IndentedCodeBlockRenderer(),
    BulletList::class.java to BulletListRenderer(),
    OrderedList::class.java to OrderedListRenderer(),
    BulletListItem::class.java to BulletListItemRenderer(),
    OrderedListItem::class.java to OrderedListItemRenderer(),
)

/**
 * Paragraph and Heading appear here as well as in the block map, each class having both a block
 * renderer and an inline string builder; Text and its base class TextBase have separate entries.
 */
private val coreInlineNodeStringBuilders: Map<Class<out Node>, IInlineNodeStringBuilder<*>> = mapOf(
    Paragraph::class.java to ParagraphNodeStringBuilder(),
    Heading::class.java to HeadingNodeStringBuilder(),
    Text::class.java to TextNodeStringBuilder(),
    TextBase::class.java to TextBaseNodeStringBuilder(),
    Emphasis::class.java to EmphasisNodeStringBuilder(),
    StrongEmphasis::class.java to StrongEmphasisNodeStringBuilder(),
    Strikethrough::class.java to StrikethroughNodeStringBuilder(),
    Subscript::class.java to SubscriptNodeStringBuilder(),
    Code::class.java to CodeNodeStringBuilder(),
    Link::class.java to LinkNodeStringBuilder(),
    LinkRef::class.java to LinkRefNodeStringBuilder(),
    SoftLineBreak::class.java to SoftLineBreakNodeStringBuilder(),
    HardLineBreak::class.java to HardLineBreakNodeStringBuilder(),
    HtmlInline::class.java to HtmlInlineNodeStringBuilder(),
    Reference::class.java to ReferenceNodeStringBuilder(),
)
