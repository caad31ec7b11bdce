/*
 * Sets up formatting for comma-separated lists in parentheses, postfix option clauses and line
 * comments, and detects where commas sit. configureAttributesForCortege gives nested blocks their
 * wrap, indent and alignment by role. decideSpacingForCortege picks the spacing between
 * neighbouring blocks by role. Both read CORTEGE_CLOSING, CORTEGE_SPACE_WITHIN_PARENTHESES and the
 * host's delimiter setting, so a change to one should be matched in the other. autodetectDelimiter
 * counts line breaks around commas and returns a style code that uses the same 1 = comma-first
 * value.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.openapi.util.TextRange
import com.intellij.sql.formatter.settings.SqlCodeStyleConst
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.TreeTraversal

fun configureAttributesForCortege(host: SqlFlowBlock) {
  val blocks : List<SqlBlock> = host.nestedBlocks
  val settings = host.context.sql
  val w = host.makeWrap(WrapType.NORMAL)
  var a1 : Alignment?
  var a2 : Alignment?
  var i2 : Indent?

  // 1 means the comma starts the line
  val c1st = host.userDelimiterSetting() == 1

  // In comma-first layout the prefix and the delimiters share a1, so the commas line up under the
  // opening parenthesis. The elements share a second alignment, a2. Because the wrap sits on the
  // delimiters, lines break before the commas.
  if (c1st) {
    a1 = makeLeftAlignment()
    a2 = makeLeftAlignmentBS()
    filter(blocks, BlockRole.PREFIX).forEach { it.myAlign = a1 }
    filter(blocks, BlockRole.DELIMITER).forEach { it.myWrap = w; it.myAlign = a1 }
    filter(blocks, BlockRole.ELEMENT)  .forEach { it.myAlign = a2 }
    i2 = NONE_INDENT
  }
  else {
    a1 = if (settings.CORTEGE_CLOSING == 1) makeLeftAlignment() else null
    a2 = makeLeftAlignment()
    // With the space setting on, elements get 2 spaces relative to the direct parent, otherwise 1,
    // so continuation lines start under the first element, as in "( a".
    i2 = Indent.getSpaceIndent(if (settings.CORTEGE_SPACE_WITHIN_PARENTHESES) 2 else 1, true)
    // The first element follows the parenthesis directly, so only the elements after it get the
    // wrap.
    filter(blocks, BlockRole.ELEMENT).skip(1).forEach { it.myWrap = w }
    filter(blocks, BlockRole.ELEMENT).forEach { it.myIndent = i2; it.myAlign = a2 }
  }

  // With 1, the suffix wraps with zero indent and alignment a1. With 2, it lines up with the
  // elements through i2 and a2. Any other value leaves the suffix's attributes unset.
  when (settings.CORTEGE_CLOSING) {
    1 -> {
      find(blocks, BlockRole.SUFFIX)?.apply {
        myWrap = w
        myIndent = Indent.getSpaceIndent(0, true)
        myAlign = a1
      }
    }
    2 -> {
      find(blocks, BlockRole.SUFFIX)?.apply {
        myWrap = w
        myIndent = i2
        myAlign = a2
      }
    }
  }
}

/**
 * Decides by the roles of the left and right block, and the first matching case wins. Returns null
 * for pairs that no case matches.
 */
fun decideSpacingForCortege(host: SqlFlowBlock, block1: SqlBlock, block2: SqlBlock): Spacing? {
  val context = host.context
  val r1 = block1.role
  val r2 = block2.role

  val sip = context.sql.CORTEGE_SPACE_WITHIN_PARENTHESES
  val c1st = host.userDelimiterSetting() == 1
  val collapse = host.shape == BlockShape.DECIDED_TO_ONE_ROW

  when {
    r1 == BlockRole.PREFIX -> return context.makeSpace(sip)
    r2 == BlockRole.ELEMENT -> {
      // In comma-last layout with the host not collapsed to one row, mLF is true after a comma. If
      // the host was decided to one row, it is false.
      if (r1 == BlockRole.DELIMITER) return context.makeSpace(context.sql.CORTEGE_SPACE_AFTER_COMMA, mLF = !c1st && !collapse)
      else                                 return context.makeSpace(mLF = !c1st)
    }
    r1 == BlockRole.DELIMITER -> return context.makeSpace(context.sql.CORTEGE_SPACE_AFTER_COMMA)
    // A space may be kept before a comma, and mLF is set only in comma-first layout when the host
    // is not collapsed.
    r2 == BlockRole.DELIMITER -> return context.makeSpace(context.sql.CORTEGE_SPACE_BEFORE_COMMA, mLF = c1st && !collapse)
    r2 == BlockRole.SUFFIX -> {
      // Values 1 and 2 use smart spacing over the range from the host's start to the suffix's
      // start. Value 9 gives a plain space. Other values also allow mLF unless collapsed.
      when (context.sql.CORTEGE_CLOSING) {
        1,
        2 -> return context.makeSmartSpacing(host.shape, TextRange(host.range.startOffset, block2.range.startOffset), sip)
        9 -> return context.makeSpace(sip)
        else -> return context.makeSpace(sip, mLF = !collapse)
      }
    }
    else -> return null
  }
}
/**
 * The first postfix clause gets postWrap1. Every later clause shares postWrap2, which is made from
 * postWrap1. All of them share postAlign, so with three clauses the second and third share one
 * wrap.
 */
fun configureAttributesForPostfixOptions(host: SqlFlowBlock, blocks : List<SqlBlock>) {
  val settings = host.context.sql
  var postWrap1: Wrap? = null
  var postWrap2: Wrap? = null
  var postAlign: Alignment? = null

  JBIterable.from(blocks).filter(SqlPostfixClauseBlock::class.java).forEach {
    if (postWrap1 == null) {
      postWrap1 = host.makeWrap(if (settings.POST_OPT_WRAP_1) WrapType.ALWAYS else WrapType.NORMAL)
      postAlign = if (settings.POST_OPT_ALIGN) makeLeftAlignment() else null

      it.myWrap = postWrap1
      it.myIndent = if (settings.POST_OPT_INDENT) NORMAL_INDENT else NONE_INDENT
      it.myAlign = postAlign
      // Ends this lambda call only, so the next clause is still processed.
      return@forEach
    }

    if (postWrap2 == null) postWrap2 = host.makeWrap(postWrap1, if (settings.POST_OPT_WRAP_2) WrapType.ALWAYS else WrapType.NORMAL)

    it.myWrap = postWrap2

    it.myIndent = if (settings.POST_OPT_INDENT) NORMAL_INDENT else NONE_INDENT

    it.myAlign = postAlign
  }
}

/**
 * Line comment leaves that pass both closures and have no alignment yet share one alignment, so
 * they line up in a column. The alignment is made only when such a comment exists.
 */
fun configureLineComments(host: SqlFlowBlock) {
  val lineComments = TreeTraversal.LEAVES_DFS.traversal(host, SqlCommonHandlersConfigureLineCommentsTraversableClosure).filter(SqlLineCommentBlock::class.java).filter(SqlCommonHandlersConfigureLineCommentsTraversableClosure2)

  var a : Alignment? = null

  for (b in lineComments) {
    if (b.myAlign != null) continue

    if (a == null) a = makeLeftAlignmentBS()
    b.myAlign = a
  }
}

/**
 * c1st counts commas that a line break separates from the element before them. cLast counts
 * elements that a line break separates from the comma before them. Blocks with other roles do not
 * reset lastRole. For "a,\n b,\n c", cLast is 2 and c1st is 0, so the result is 2. A tie with
 * delimiters present gives -1.
 */
@SqlCodeStyleConst.CommaMagicValues
fun autodetectDelimiter(context: SqlFormattingContext, flow: Iterable<SqlBlock>) : Int {
  var c1st = 0
  var cLast = 0

  var wasAtLeastOneDelimiter = false

  var lastElement: TextRange? = null
  var lastDelimiter: TextRange? = null
  var lastRole = BlockRole.NOTHING

  for (b in flow) {
    val r = b.role

    when (r) {
      BlockRole.ELEMENT -> {
        if (lastRole == BlockRole.DELIMITER && lastDelimiter != null) {
          if (context.textContains(lastDelimiter.endOffset, b.range.startOffset, '\n')) cLast++
        }
        lastElement = b.range
        lastRole = BlockRole.ELEMENT
      }
      BlockRole.DELIMITER -> {
        if (lastRole == BlockRole.ELEMENT && lastElement != null) {
          if (context.textContains(lastElement.endOffset, b.range.startOffset, '\n')) c1st++
        }
        lastDelimiter = b.range
        lastRole = BlockRole.DELIMITER
        wasAtLeastOneDelimiter = true
      }
    }
  }

  // 2: comma ends the line, 1: comma starts the line, -1: delimiters without a clear style, 0: no delimiters
  return when {
    cLast > c1st -> 2
    c1st > cLast -> 1
    wasAtLeastOneDelimiter -> -1
    else -> 0
  }
}
