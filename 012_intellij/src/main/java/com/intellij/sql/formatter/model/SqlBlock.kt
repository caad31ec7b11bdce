package com.intellij.sql.formatter.model

import com.intellij.formatting.ASTBlock
import com.intellij.formatting.Alignment
import com.intellij.formatting.Block
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlStatement
import com.intellij.sql.psi.SqlTableExpression

fun <B : SqlNodeBlock> B.withSetup(parent: SqlBlock, mainNode: ASTNode): B {
  this.setup(parent, mainNode)
  return this
}

fun <B : SqlRangeBlock> B.withSetup(parent: SqlBlock, nodes: List<ASTNode>): B {
  this.setup(parent, nodes)
  return this
}

fun <B : SqlRangeBlock> B.withSetup(parent: SqlBlock, outerNode: ASTNode): B {
  // The range covers the whole outer node, and its children become the nodes of the block.
  this.setup(parent, outerNode.textRange, listChildren(outerNode))
  return this
}

fun <B : SqlRangeBlock> B.withSetup(parent: SqlBlock, range: TextRange, nodes: List<ASTNode?>): B {
  this.setup(parent, range, nodes)
  return this
}

fun <B : SqlLeafBlock> B.withSetup(parent: SqlBlock, node: ASTNode): B {
  this.setup(parent, node)
  return this
}

fun <B : SqlBlock> B.withRole(role: BlockRole): B {
  this.role = role
  return this
}

fun <B : SqlInjectionHostBlock> B.withSetup(parent: SqlBlock, node: ASTNode): B {
  this.setup(parent, node)
  return this
}

/**
 * Gives a short label for a node run: one text, two adjacent texts, or first and last texts joined
 * by an ellipsis.
 */
internal fun rangeRepresentation(firstNode: ASTNode, lastNode: ASTNode): String {
  if (firstNode === lastNode) return firstNode.text
  else if (firstNode.treeNext === lastNode) return firstNode.text + ' ' + lastNode.text
  else return firstNode.text + " … " + lastNode.text
}

/**
 * A block of the SQL formatting model: a range of the text, the blocks nested in it, its role in its parent, and the
 * indent, wrap and alignment the parent's configuration gives it. The spacing between two nested blocks is decided by
 * the block (decideSpacing), by default as the formatting context says.
 */
abstract class SqlBlock : ASTBlock {
  lateinit var context: SqlFormattingContext
  var parent: SqlBlock? = null
  var role: BlockRole = BlockRole.NOTHING
  var myWrap: Wrap? = null
  var myIndent: Indent? = null
  var myAlign: Alignment? = null
  var range: TextRange = TextRange.EMPTY_RANGE
  val nestedBlocks: MutableList<SqlBlock> = ArrayList()
  var shape: BlockShape = BlockShape.UNDECIDED

  protected fun setupParent(parent: SqlBlock) {
    this.parent = parent
    this.context = parent.context
  }

  /** Gives the nested blocks their indents, wraps and alignments (after all of them are made). */
  open fun configureFormattingAttributes() {
  }

  /**
   * The indent of a nested block that the configuration left without one: none for the first, for a statement (in a
   * batch) and for a clause of a query.
   */
  open fun defaultChildIndent(block: SqlBlock): Indent? {
    val psi = block.node?.psi
    return if (block === nestedBlocks.firstOrNull() || psi is SqlStatement || psi is SqlClause || psi is SqlTableExpression) NONE_INDENT
           else NORMAL_INDENT
  }

  /** Whether the block is to be laid out over several rows even where it was written on one. */
  open fun userRequiresExpand(): Boolean = false

  /** The spacing between two adjacent nested blocks; null keeps the text between them. */
  open fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? = context.defaultSpacing(this, block1, block2)

  /** The indent of a new line between two of the nested blocks, or null to ask the parent. */
  open fun getNewLineIdent(blocks: AdjacentBlocks): String? = null

  /** Whether the block's text is not finished (an unclosed comment). */
  open fun incomplete(): Boolean = false

  open fun getDebugNameSuffix(): String? = null

  fun makeWrap(type: WrapType, wrapFirstElement: Boolean = true): Wrap = Wrap.createWrap(type, wrapFirstElement)

  fun makeWrap(parentWrap: Wrap?, type: WrapType): Wrap = Wrap.createChildWrap(parentWrap, type, true)

  /** Decides the shape of this block and of the nested ones, then configures them, the nested ones first. */
  fun configureAll() {
    for (b in nestedBlocks) b.configureAll()
    shape = if (!userRequiresExpand() && !context.textContains(range.startOffset, range.endOffset, '\n')) BlockShape.DECIDED_TO_ONE_ROW
            else BlockShape.DECIDED_TO_EXPAND
    configureFormattingAttributes()
    for (b in nestedBlocks) if (b.myIndent == null) b.myIndent = defaultChildIndent(b)
  }

  override fun getTextRange(): TextRange = range
  override fun getSubBlocks(): List<Block> = nestedBlocks
  override fun getIndent(): Indent? = myIndent
  override fun getSpacing(child1: Block?, child2: Block): Spacing? =
    if (child1 is SqlBlock && child2 is SqlBlock) decideSpacing(child1, child2) else null

  override fun toString(): String {
    val suffix = getDebugNameSuffix()
    return javaClass.simpleName + (if (suffix != null) "($suffix)" else "") + range
  }
}
