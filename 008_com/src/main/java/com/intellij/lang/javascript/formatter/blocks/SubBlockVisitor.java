package com.intellij.lang.javascript.formatter.blocks;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSBlockContext;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSLocalAlignmentFactory;
import com.intellij.lang.javascript.types.JSClassElementTypeBase;
import com.intellij.lang.javascript.types.JSExpressionElementType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the sub-blocks of a JavaScript block: one block per child node that is not white space, with the indent, wrap and
 * alignment its parent gives it. Comments, string templates and element literals are blocks without sub-blocks (their text is
 * kept).
 */
public class SubBlockVisitor {
  /**
   * Nodes of these types get no sub-blocks, so the formatter never re-spaces their inner text.
   */
  private static final TokenSet LEAF_LIKE = TokenSet.orSet(JSTokenTypes.COMMENTS, TokenSet.create(
    JSStubElementTypes.STRING_TEMPLATE_EXPRESSION, JSElementTypes.XML_LITERAL_EXPRESSION, JSElementTypes.JSX_XML_LITERAL_EXPRESSION));
  /** Parents whose children between braces or brackets are indented one step. */
  private static final TokenSet BRACED = TokenSet.create(
    JSElementTypes.BLOCK_STATEMENT, JSStubElementTypes.OBJECT_LITERAL_EXPRESSION, JSElementTypes.ARRAY_LITERAL_EXPRESSION,
    JSElementTypes.SWITCH_STATEMENT, JSStubElementTypes.TYPESCRIPT_ENUM, JSStubElementTypes.TYPESCRIPT_MODULE,
    TypeScriptElementTypes.OBJECT_TYPE);
  private static final TokenSet LOOPS_AND_BRANCHES = TokenSet.create(
    JSElementTypes.IF_STATEMENT, JSElementTypes.FOR_STATEMENT, JSElementTypes.FOR_IN_STATEMENT, JSElementTypes.WHILE_STATEMENT,
    JSElementTypes.DOWHILE_STATEMENT, JSElementTypes.WITH_STATEMENT);
  /**
   * Parents whose children, when they start a line after the first child, get a continuation
   * indent.
   */
  private static final TokenSet CONTINUED = TokenSet.orSet(JSElementTypes.EXPRESSIONS, JSElementTypes.VAR_STATEMENTS,
                                                           JSElementTypes.PARAMETER_LISTS,
                                                           TokenSet.create(JSElementTypes.ARGUMENT_LIST, JSElementTypes.EXPRESSION_STATEMENT,
                                                                           JSStubElementTypes.RETURN_STATEMENT));

  @Nullable protected final JSBlock myBlock;
  @Nullable protected final ASTNodeBasedAlignmentFactory myAlignmentFactory;
  @NotNull protected final JSBlockContext myContext;
  protected final CommonCodeStyleSettings myCommonSettings;
  protected final JSCodeStyleSettings myCustomSettings;
  protected final FormattingMode myFormattingMode;

  public SubBlockVisitor(@Nullable JSBlock block, @Nullable ASTNodeBasedAlignmentFactory alignmentFactory, @NotNull JSBlockContext jsBlockContext) {
    myBlock = block;
    myAlignmentFactory = alignmentFactory;
    myContext = jsBlockContext;
    myCommonSettings = jsBlockContext.getCommonSettings();
    myCustomSettings = jsBlockContext.getDialectSettings();
    myFormattingMode = jsBlockContext.getFormattingMode();
  }

  /** The sub-blocks of the visitor's block. */
  @NotNull
  public List<Block> getBlocks() {
    List<Block> blocks = new ArrayList<>();
    // With no block there is nothing to visit, and the result is an empty list.
    if (myBlock == null) return blocks;
    ASTNode node = myBlock.getNode();
    if (LEAF_LIKE.contains(node.getElementType())) return blocks;
    // The local factory is used only when this block was given no alignment factory of its own.
    JSLocalAlignmentFactory localAlignmentFactory = myContext.getLocalAlignmentFactory(() -> createLocalAlignmentFactory(myContext.getTopSettings()));
    // One indent object is shared by the line-starting branches of a conditional, so they indent
    // together.
    Indent sharedSmartIndent = Indent.getContinuationIndent();
    // The first non-null wrap is reused for later children. This lets the "?" and ":" of one
    // conditional share a single wrap.
    Wrap sharedWrap = null;
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // White space and empty nodes get no block, since a zero-width block has nothing to place.
      if (child.getElementType() == TokenType.WHITE_SPACE || child.getTextLength() == 0) continue;
      Indent indent = getIndent(node, child, sharedSmartIndent);
      Wrap wrap = getWrap(node, child, sharedWrap);
      if (wrap != null) sharedWrap = wrap;
      Alignment alignment = myAlignmentFactory != null ? myAlignmentFactory.getAlignment(child) : localAlignmentFactory.getAlignment(child);
      // Children get no child alignment factory, so their own children use the local one.
      blocks.add(new JSBlock(child, alignment, indent, wrap, myContext, null));
    }
    return blocks;
  }

  /**
   * The indent of the child in the node: a step for what lies between a block's (class's, object's, array's) braces, for a branch
   * or loop body that is not a block, for the statements of a case; a continuation for a line that continues an expression or
   * statement; none else.
   */
  @Nullable
  protected Indent getIndent(ASTNode node, ASTNode child, @Nullable Indent sharedSmartIndent) {
    IElementType nodeType = node.getElementType();
    IElementType childType = child.getElementType();
    // Braces and closing parentheses stay at the parent's level.
    if (childType == JSTokenTypes.RBRACE || childType == JSTokenTypes.LBRACE || childType == JSTokenTypes.RBRACKET ||
        childType == JSTokenTypes.RPAR) {
      return Indent.getNoneIndent();
    }
    if (BRACED.contains(nodeType) || nodeType instanceof JSClassElementTypeBase) {
      // With INDENT_CASE_FROM_SWITCH off, case clauses line up with "switch".
      if (nodeType == JSElementTypes.SWITCH_STATEMENT && !myCommonSettings.INDENT_CASE_FROM_SWITCH) return Indent.getNoneIndent();
      // Only what follows an opening brace is indented. The header before it, such as "switch (x)"
      // or a class name, is not.
      return isAfterOpeningBrace(child) ? Indent.getNormalIndent() : Indent.getNoneIndent();
    }
    if (nodeType == JSElementTypes.CASE_CLAUSE) {
      // Statements after the case's colon are indented one step. The "case x" label is not.
      return isAfter(child, JSTokenTypes.COLON) ? Indent.getNormalIndent() : Indent.getNoneIndent();
    }
    if (LOOPS_AND_BRANCHES.contains(nodeType) && child.getPsi() instanceof com.intellij.lang.javascript.psi.JSStatement) {
      // A block body or an "else if" stays at the statement's level. A single statement body moves
      // one step in, as in "if (a)\n    b();".
      return childType == JSElementTypes.BLOCK_STATEMENT || childType == JSElementTypes.IF_STATEMENT ? Indent.getNoneIndent()
                                                                                                   : Indent.getNormalIndent();
    }
    // The first child never gets a continuation. A later child gets one only when it starts a
    // line, as in "a +\n        b".
    if ((CONTINUED.contains(nodeType) || nodeType instanceof JSExpressionElementType) && child != node.getFirstChildNode() &&
        startsLine(child)) {
      return nodeType == JSElementTypes.CONDITIONAL_EXPRESSION && sharedSmartIndent != null ? sharedSmartIndent
                                                                                            : Indent.getContinuationIndent();
    }
    return Indent.getNoneIndent();
  }

  /** The wrap of the child: that of a conditional's branches; none else (wrapping is the host's). */
  @Nullable
  protected Wrap getWrap(ASTNode node, ASTNode child, @Nullable Wrap sharedWrap) {
    // Only conditional expressions give their children a wrap.
    if (node != null && node.getElementType() == JSElementTypes.CONDITIONAL_EXPRESSION) {
      return getWrapForConditional(node, child, sharedWrap);
    }
    return null;
  }

  /** The "?" and ":" of a conditional share one wrap of the ternary wrap setting. */
  @Nullable
  protected Wrap getWrapForConditional(ASTNode node, ASTNode child, @Nullable Wrap sharedWrap) {
    IElementType childType = child.getElementType();
    if (childType == JSTokenTypes.QUEST || childType == JSTokenTypes.COLON) {
      return getCurrentWrap(sharedWrap, myCommonSettings.TERNARY_OPERATION_WRAP);
    }
    return null;
  }

  /** The shared wrap where there is one, else a new one of the wrap setting's kind. */
  @NotNull
  protected Wrap getCurrentWrap(@Nullable Wrap sharedWrap, int wrapSetting) {
    if (sharedWrap != null) return sharedWrap;
    // WRAP_ALWAYS maps to ALWAYS, WRAP_AS_NEEDED to NORMAL and WRAP_ON_EVERY_ITEM to
    // CHOP_DOWN_IF_LONG. Any other value, including no wrapping, maps to NONE.
    WrapType type = wrapSetting == CommonCodeStyleSettings.WRAP_ALWAYS ? WrapType.ALWAYS
                    : wrapSetting == CommonCodeStyleSettings.WRAP_AS_NEEDED ? WrapType.NORMAL
                    : wrapSetting == CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM ? WrapType.CHOP_DOWN_IF_LONG : WrapType.NONE;
    // The second argument lets the first element that uses this wrap be wrapped as well.
    return Wrap.createWrap(type, true);
  }

  protected JSLocalAlignmentFactory createLocalAlignmentFactory(@NotNull CodeStyleSettings settings) {
    // The settings argument is not used. The factory is built from the visitor's common settings
    // and formatting mode.
    return new JSLocalAlignmentFactory(myCommonSettings, myFormattingMode);
  }

  private static boolean isAfterOpeningBrace(ASTNode child) {
    // All earlier siblings are scanned, not only the nearest one. A LBRACE_OR token also counts as
    // an opening brace.
    for (ASTNode previous = child.getTreePrev(); previous != null; previous = previous.getTreePrev()) {
      IElementType type = previous.getElementType();
      if (type == JSTokenTypes.LBRACE || type == JSTokenTypes.LBRACKET || type == JSTokenTypes.LBRACE_OR) return true;
    }
    return false;
  }

  private static boolean isAfter(ASTNode child, IElementType type) {
    for (ASTNode previous = child.getTreePrev(); previous != null; previous = previous.getTreePrev()) {
      if (previous.getElementType() == type) return true;
    }
    return false;
  }

  /** Whether a line break comes before the child (it begins a line). */
  private static boolean startsLine(ASTNode child) {
    ASTNode previous = child.getTreePrev();
    // Only white space right before the child counts. A comment in between means the child is not
    // taken to start a line.
    return previous != null && previous.getElementType() == TokenType.WHITE_SPACE && previous.getText().indexOf('\n') >= 0;
  }
}
