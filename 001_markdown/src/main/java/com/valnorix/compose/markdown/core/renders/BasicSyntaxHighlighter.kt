/*
 * Colours code by scanning it once with a single alternation regex chosen by language, copying the
 * text between matches unstyled and wrapping each match in a span. The colour comes from whichever
 * capture group took part in the match. The two token regexes share their string, number and
 * keyword alternatives and differ only in the comment group, so group numbers 1 to 3 mean the same
 * thing in both.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.valnorix.compose.markdown.style.CodeColors
import com.vladsch.flexmark.util.ast.Block

/**
 * The default [CodeAnnotator]: colours comments, strings, numbers and the keywords of common
 * languages. Languages of the shell and script family take `#` comments, the others `//` line
 * comments and slash-star block comments.
 */
class BasicSyntaxHighlighter(private val codeColors: CodeColors = CodeColors()) : CodeAnnotator {

    override fun annotate(code: String, language: String, node: Block): AnnotatedString {
        // The language is trimmed and lowercased before the lookup, so " Python " takes `#`
        // comments; any name not in the set takes the slash regex.
        val regex = if (language.trim().lowercase() in HASH_COMMENT_LANGUAGES) HASH_TOKENS else SLASH_TOKENS
        return buildAnnotatedString {
            // End of the previous match. For "val a = 1", "val" covers 0..2 and "1" starts at 8,
            // so " a = " is copied plain between them.
            var last = 0
            regex.findAll(code).forEach { match ->
                append(code, last, match.range.first)
                // At each position the alternation tries comment, then string, then number, then
                // keyword, so a keyword inside a comment or string is coloured as part of it.
                // Keywords have no capture group, so they reach the else branch.
                val color = when {
                    match.groups[1] != null -> codeColors.comment
                    match.groups[2] != null -> codeColors.string
                    match.groups[3] != null -> codeColors.number
                    else -> codeColors.keyword
                }
                withStyle(SpanStyle(color = color)) { append(match.value) }
                // The range is inclusive, so the next gap starts one past its last index.
                last = match.range.last + 1
            }
            // Copies the text after the final match; with no match at all this copies the whole
            // code.
            append(code, last, code.length)
        }
    }

    private companion object {
        /**
         * Entries are lowercase because the language is lowercased before the lookup.
         */
        val HASH_COMMENT_LANGUAGES = setOf("python", "py", "bash", "sh", "shell", "zsh", "ruby", "rb", "perl", "yaml", "yml", "toml", "r")

        /**
         * Joined into one alternation that the token regexes wrap in word boundaries, so "value"
         * does not match "val".
         */
        val KEYWORDS = listOf(
            "fun", "val", "var", "class", "interface", "object", "if", "else", "when", "for", "while", "do",
            "return", "break", "continue", "import", "package", "public", "private", "protected", "internal",
            "override", "open", "abstract", "data", "sealed", "enum", "true", "false", "null", "this", "super",
            "new", "static", "final", "void", "int", "long", "float", "double", "boolean", "char", "def",
            "function", "let", "const", "async", "await", "try", "catch", "finally", "throw", "throws", "in",
            "is", "as", "struct", "fn", "pub", "use", "match", "self", "None", "True", "False", "and", "or",
            "not", "lambda", "from", "with", "yield", "pass", "elif", "except", "raise", "then", "fi", "echo",
        ).joinToString("|")

        /**
         * Quoted strings with backslash escapes that may not cross a line break, so an unclosed
         * quote matches nothing. Its groups are non-capturing, which keeps group numbering intact.
         */
        const val STRING = """"(?:\\.|[^"\\\n])*"|'(?:\\.|[^'\\\n])*'"""
        /**
         * Hex, or decimal with an optional fraction and f/F/l/L suffix; the word boundaries keep
         * the "1" in "x1" from matching.
         */
        const val NUMBER = """\b(?:0[xX][0-9a-fA-F]+|\d+(?:\.\d+)?[fFlL]?)\b"""

        /**
         * The lazy block-comment part spans line breaks and stops at the first closing star-slash.
         */
        val SLASH_TOKENS = Regex("""(//[^\n]*|/\*[\s\S]*?\*/)|($STRING)|($NUMBER)|\b(?:$KEYWORDS)\b""")
        val HASH_TOKENS = Regex("""(#[^\n]*)|($STRING)|($NUMBER)|\b(?:$KEYWORDS)\b""")
    }
}
