package com.intellij.sql.formatter.model

import com.intellij.formatting.FormattingMode
import com.intellij.formatting.Spacing
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.sql.formatter.SqlFormatUtil
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlElementTypes
import com.intellij.sql.psi.SqlLanguage

/**
 * What a formatting run knows: the text, the file, the SQL code style (sql) and the common one, and how spacings are
 * made from them.
 */
class SqlFormattingContext(val text: CharSequence,
                           val file: PsiFile,
                           val settings: CodeStyleSettings,
                           val mode: FormattingMode) {
  /**
   * Set by the init of SqlFormattingModelMaker right after this context is made; reading it before
   * then throws.
   */
  lateinit var maker: SqlFormattingModelMaker
  val sql: SqlCodeStyleSettings = SqlFormatUtil.getSqlSettings(settings)
  val common: CommonCodeStyleSettings = settings.getCommonSettings(SqlLanguage.INSTANCE)

  /**
   * Read on each use, so a spacing reflects the settings at the moment it is made.
   */
  private val keepLineBreaks: Boolean get() = common.KEEP_LINE_BREAKS
  private val keepBlankLines: Int get() = common.KEEP_BLANK_LINES_IN_CODE

  /** One space (none when toSpace is false); with mLF the line breaks of the text are kept. */
  fun makeSpace(toSpace: Boolean = true, mLF: Boolean = false): Spacing {
    val n = if (toSpace) 1 else 0
    // Minimum and maximum spaces are equal and no line feed is forced. For example,
    // makeSpace(false) gives exactly 0 spaces, with no line breaks and no blank lines kept.
    return Spacing.createSpacing(n, n, 0, mLF && keepLineBreaks, if (mLF) keepBlankLines else 0)
  }

  fun makeNoSpace(): Spacing = Spacing.createSpacing(0, 0, 0, false, 0)

  /** One space at least (words must stay apart), line breaks kept. */
  fun makeSafeSpacing(): Spacing = Spacing.createSpacing(1, 1, 0, keepLineBreaks, keepBlankLines)

  /** One space, or the line breaks of the text where they are to be kept. */
  fun makeAutoSpacing(mLF: Boolean): Spacing = Spacing.createSpacing(1, 1, 0, mLF && keepLineBreaks, keepBlankLines)

  /** A new line (the blank lines of the text kept as the settings allow). */
  fun makeLineFeed(): Spacing = Spacing.createSpacing(0, 0, 1, keepLineBreaks, keepBlankLines)

  /**
   * A new line where the block is laid out over rows and the range had one, else a space (or none).
   */
  fun makeSmartSpacing(shape: BlockShape, range: TextRange, toSpace: Boolean): Spacing =
    if (shape != BlockShape.DECIDED_TO_ONE_ROW && textContains(range.startOffset, range.endOffset, '\n')) makeLineFeed()
    else makeSpace(toSpace)

  fun textContains(start: Int, end: Int, c: Char): Boolean {
    // Clamped to the text, so a start of -1 or an end past the text is harmless. An empty or
    // reversed range gives false.
    for (i in maxOf(0, start) until minOf(end, text.length)) if (text[i] == c) return true
    return false
  }

  /** The white space from the start of the offset's line up to the offset's column (or up to its first character). */
  fun currIndentOf(offset: Int, toOffset: Boolean): String {
    // With toOffset the indent is spaces up to the column, a tab counting as one. For example,
    // offset 10 on a line starting at 4 gives six spaces.
    var lineStart = offset
    // Stops just after the last '\n' before the offset, or at 0 on the first line.
    while (lineStart > 0 && text[lineStart - 1] != '\n') lineStart--
    if (toOffset) return " ".repeat(offset - lineStart)
    var p = lineStart
    // Otherwise the line's own leading spaces and tabs are copied as they are; a line "\t  SELECT"
    // gives "\t  ".
    while (p < text.length && (text[p] == ' ' || text[p] == '\t')) p++
    return text.subSequence(lineStart, p).toString()
  }

  /** The indent of a new line in the block: at its column (aligned), else its line's indent, one level more when further. */
  fun currIndentOf(block: SqlBlock, align: Boolean, further: Boolean = false): String {
    val base = currIndentOf(block.range.startOffset, align)
    // One level more is INDENT_SIZE spaces, never a tab: 4 added to a base of two spaces gives
    // six.
    return if (further) base + " ".repeat(common.indentOptions.INDENT_SIZE) else base
  }

  /**
   * The spacing of two adjacent blocks where their parent decides nothing else: the parts of a literal or a parameter
   * as they are; none before a comma, a semicolon, a
   * closing parenthesis or bracket and around a period or "::", none after an opening one, between a function and its
   * arguments or parameters and between a type and its parameters; a line feed after a line comment; otherwise one
   * space, the line breaks of the text kept.
   */
  fun defaultSpacing(host: SqlBlock, block1: SqlBlock, block2: SqlBlock): Spacing? {
    // A line comment runs to the end of its line, so this rule comes before every other one.
    if (block1 is SqlLineCommentBlock) return makeLineFeed()
    // the parts of a literal or of a parameter ($1, :name, $$...$$) stay as written
    val hostType = host.node?.elementType
    if (hostType === SqlCompositeElementTypes.SQL_STRING_LITERAL || hostType === SqlCompositeElementTypes.SQL_PARAMETER_REFERENCE) return null
    // A comment keeps one space before it, or its line break where breaks are kept.
    if (block2 is SqlCommentBlock) return makeSpace(true, true)
    // A range block's node is its first one, but its last node is the one that touches block2.
    val t1 = if (block1 is SqlRangeBlock) block1.nodes.lastOrNull()?.elementType else primaryElementType(block1)
    val t2 = primaryElementType(block2)
    // Checked before the rules on block1, so a comma right after '(' still gets no space.
    if (t2 === SqlElementTypes.SQL_COMMA || t2 === SqlElementTypes.SQL_SEMICOLON) return makeNoSpace()
    if (t2 === SqlElementTypes.SQL_RIGHT_PAREN || t2 === SqlElementTypes.SQL_RIGHT_BRACKET) return makeSpace(false, true)
    if (t1 === SqlElementTypes.SQL_LEFT_PAREN || t1 === SqlElementTypes.SQL_LEFT_BRACKET) return makeSpace(false, true)
    if (t1 === SqlElementTypes.SQL_PERIOD || t2 === SqlElementTypes.SQL_PERIOD) return makeNoSpace()
    if (t1 === SqlElementTypes.SQL_DOUBLE_COLON || t2 === SqlElementTypes.SQL_DOUBLE_COLON) return makeNoSpace()
    // An expression list follows without a space only inside a function call.
    if (t2 === SqlElementTypes.SQL_EXPRESSION_LIST && host.node?.elementType === SqlCompositeElementTypes.SQL_FUNCTION_CALL ||
        t2 === SqlElementTypes.SQL_TYPE_PARAMETER_LIST || t2 === SqlElementTypes.SQL_PARAMETER_LIST) {
      return makeNoSpace()
    }
    return makeSpace(true, true)
  }
}
