// Stand-in for the host IDE's CSS plug-in: the CSS formatting model: a root block over the style sheet's items, ruleset blocks (a
// ruleset with its block's braces and items; items between braces are indented and go on their own lines, a comment may stay at
// the end of a line, '{' follows the selectors after one space), property blocks (no space before the colon, one after it), simple
// blocks that keep their text, and leaf blocks. A dialect extends the formatting extension: addSubBlocksOfExtendedLanguage() makes
// the blocks of its own elements, and it may make its own root and ruleset blocks.
package com.intellij.psi.css.impl.util.editor;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.css.CssAtRule;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class CssFormattingModelBuilder implements FormattingModelBuilder {
  @Override
  public FormattingModel createModel(PsiElement element, CodeStyleSettings settings) {
    PsiFile file = element.getContainingFile();
    CssFormattingExtension extension = createExtension(settings);
    Block root = extension.createRootBlock(file.getNode(), 0, extension);
    return FormattingModelProvider.createFormattingModelForPsiFile(file, root, settings);
  }

  protected CssFormattingExtension createExtension(CodeStyleSettings settings) {
    return new CssFormattingExtension(settings.getCommonSettings(CSSLanguage.INSTANCE), settings.getCustomSettings(CssCodeStyleSettings.class));
  }

  /** What the blocks ask of the language: which tokens are comments, and the blocks of each element. */
  public static class CssFormattingExtension {
    protected final CommonCodeStyleSettings mySettings;
    protected final CssCodeStyleSettings myCustomSettings;

    public CssFormattingExtension(CommonCodeStyleSettings settings, CssCodeStyleSettings customSettings) {
      mySettings = settings;
      myCustomSettings = customSettings;
    }

    public boolean isLineComment(IElementType elementType) { return false; }

    public boolean isComment(IElementType elementType) { return CssElementTypes.COMMENTS.contains(elementType); }

    /** Adds the block of the element; false when the element gets no block of its own from here. */
    public boolean addSubBlocks(PsiElement element, int maxPropertyLength, List<Block> result) {
      if (addSubBlocksOfExtendedLanguage(element, maxPropertyLength, result)) return true;
      ASTNode node = element.getNode();
      Indent indent = isInsideBraces(node) ? Indent.getNormalIndent() : Indent.getNoneIndent();
      if (element instanceof CssRuleset || element instanceof CssAtRule && node.getFirstChildNode() != null) {
        result.add(createRulesetBlock(node, indent, maxPropertyLength, this, null));
      }
      else if (element instanceof CssDeclaration) {
        result.add(new CssPropertyBlock(node, indent, maxPropertyLength, this, node.getTextLength(), null, null));
      }
      else if (node.getFirstChildNode() == null) {
        result.add(new LeafBlock(node, indent));
      }
      else {
        result.add(new CssSimpleBlock(node, indent, maxPropertyLength, this));
      }
      return true;
    }

    /** The blocks of a dialect's own elements; false for the elements it leaves to CSS. */
    public boolean addSubBlocksOfExtendedLanguage(PsiElement element, int maxPropertyLength, List<Block> result) { return false; }

    public CssRootBlock createRootBlock(ASTNode node, int propertyDeclarationMaxNameLength, CssFormattingExtension e) {
      return new CssRootBlock(node, propertyDeclarationMaxNameLength, e);
    }

    public CssRulesetBlock createRulesetBlock(ASTNode node, Indent indent, int propertyLength, CssFormattingExtension e, Alignment alignment) {
      return new CssRulesetBlock(node, indent, propertyLength, e, alignment);
    }

    public int getKeepBlankLines() { return mySettings.KEEP_BLANK_LINES_IN_CODE; }
  }

  /** True for a node between the braces of a block (or of a keyframes rule), the braces left out. */
  static boolean isInsideBraces(ASTNode node) {
    ASTNode parent = node.getTreeParent();
    if (parent == null) return false;
    IElementType parentType = parent.getElementType();
    if (parentType != CssElementTypes.CSS_DECLARATION_BLOCK && parentType != CssElementTypes.CSS_KEYFRAMES_RULE) return false;
    if (CssElementTypes.BRACES.contains(node.getElementType())) return false;
    for (ASTNode prev = node.getTreePrev(); prev != null; prev = prev.getTreePrev()) {
      if (prev.getElementType() == CssElementTypes.CSS_LBRACE) return true;
    }
    return false;
  }

  /** Base of the CSS blocks: the sub-blocks of the node's children come from the extension. */
  public abstract static class CssFormatterBlock extends AbstractBlock {
    protected final CssFormattingExtension myExtension;
    protected final Indent myIndent;
    protected final int myMaxPropertyLength;

    protected CssFormatterBlock(ASTNode node, Indent indent, int maxPropertyLength, CssFormattingExtension extension, Alignment alignment) {
      super(node, null, alignment);
      myIndent = indent;
      myMaxPropertyLength = maxPropertyLength;
      myExtension = extension;
    }

    @Override
    public Indent getIndent() { return myIndent; }

    @Override
    protected List<Block> buildChildren() {
      List<Block> result = new ArrayList<>();
      for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) addChildBlocks(child, result);
      return result;
    }

    protected void addChildBlocks(ASTNode child, List<Block> result) {
      if (child.getElementType() == TokenType.WHITE_SPACE || child.getTextLength() == 0) return;
      PsiElement psi = child.getPsi();
      if (psi == null || !myExtension.addSubBlocks(psi, myMaxPropertyLength, result)) result.add(new LeafBlock(child, Indent.getNoneIndent()));
    }

    @Override
    public Spacing getSpacing(Block child1, Block child2) { return null; }

    protected int getKeepBlankLines() { return myExtension.getKeepBlankLines(); }

    protected Spacing getSpacingBeforeLBrace() { return Spacing.createSpacing(1, 1, 0, false, 0); }

    /** Each on its own line, with the blank lines there kept up to the limit. */
    protected Spacing getLineFeedSpacing() { return Spacing.createSpacing(0, 0, 1, true, getKeepBlankLines()); }

    /** A comment stays at the end of the line it is on, or on its own line. */
    protected Spacing getCommentSpacing() { return Spacing.createSpacing(1, 1, 0, true, getKeepBlankLines()); }

    protected static IElementType typeOf(Block block) {
      return block instanceof AbstractBlock ? ((AbstractBlock)block).getNode().getElementType() : null;
    }
  }

  /** The style sheet: its items, each on its own line. */
  public static class CssRootBlock extends CssFormatterBlock {
    public CssRootBlock(ASTNode node, int maxPropertyLength, CssFormattingExtension extension) {
      super(node, Indent.getAbsoluteNoneIndent(), maxPropertyLength, extension, null);
    }

    @Override
    protected void addChildBlocks(ASTNode child, List<Block> result) {
      IElementType type = child.getElementType();
      if (type == CssElementTypes.CSS_RULESET_LIST || child.getPsi() instanceof com.intellij.psi.css.CssStylesheet) {
        for (ASTNode item = child.getFirstChildNode(); item != null; item = item.getTreeNext()) addChildBlocks(item, result);
        return;
      }
      super.addChildBlocks(child, result);
    }

    @Override
    public Spacing getSpacing(Block child1, Block child2) {
      if (child1 == null) return null;
      if (typeOf(child2) == CssElementTypes.CSS_SEMICOLON) return Spacing.createSpacing(0, 0, 0, false, 0);
      if (myExtension.isComment(typeOf(child2))) return getCommentSpacing();
      return getLineFeedSpacing();
    }
  }

  /** A ruleset (or an at-rule, or a block): its block is opened up, so the braces and items are its own sub-blocks. */
  public static class CssRulesetBlock extends CssFormatterBlock {
    public CssRulesetBlock(ASTNode node, Indent indent, int maxPropertyLength, CssFormattingExtension extension, Alignment alignment) {
      super(node, indent, maxPropertyLength, extension, alignment);
    }

    @Override
    protected void addChildBlocks(ASTNode child, List<Block> result) {
      if (child.getElementType() == CssElementTypes.CSS_DECLARATION_BLOCK) {
        for (ASTNode item = child.getFirstChildNode(); item != null; item = item.getTreeNext()) super.addChildBlocks(item, result);
        return;
      }
      super.addChildBlocks(child, result);
    }

    @Override
    public Spacing getSpacing(Block child1, Block child2) {
      if (child1 == null) return null;
      IElementType type1 = typeOf(child1), type2 = typeOf(child2);
      if (type2 == CssElementTypes.CSS_LBRACE) return getSpacingBeforeLBrace();
      if (myExtension.isComment(type2)) return getCommentSpacing();
      if (type1 == CssElementTypes.CSS_LBRACE || type2 == CssElementTypes.CSS_RBRACE) return getLineFeedSpacing();
      if (type2 == CssElementTypes.CSS_SEMICOLON || type2 == CssElementTypes.CSS_COMMA) return Spacing.createSpacing(0, 0, 0, false, 0);
      if (isBetweenBraces(child1)) return getLineFeedSpacing();
      if (type1 == CssElementTypes.CSS_COMMA) return Spacing.createSpacing(1, 1, 0, true, 0);
      return null;
    }

    /** True when the block comes after a '{' of this block's sub-blocks. */
    private boolean isBetweenBraces(Block child) {
      boolean open = false;
      for (Block block : getSubBlocks()) {
        if (block == child) return open;
        IElementType type = typeOf(block);
        if (type == CssElementTypes.CSS_LBRACE) open = true;
        else if (type == CssElementTypes.CSS_RBRACE) open = false;
      }
      return false;
    }
  }

  /** A declaration (or a statement shaped like one): no space before its colon, one after it. */
  public static class CssPropertyBlock extends CssFormatterBlock {
    public CssPropertyBlock(ASTNode node, Indent indent, int maxPropertyLength, CssFormattingExtension extension, int propertyLength,
                            Alignment alignment, Alignment childAlignment) {
      // propertyLength and childAlignment are ignored in this stub, so values are never aligned;
      // the plug-in uses them to align declaration values as the code style settings ask.
      super(node, indent, maxPropertyLength, extension, alignment);
    }

    @Override
    public Spacing getSpacing(Block child1, Block child2) {
      if (child1 == null) return null;
      IElementType type1 = typeOf(child1), type2 = typeOf(child2);
      if (type2 == CssElementTypes.CSS_COLON) return Spacing.createSpacing(0, 0, 0, false, 0);
      if (type1 == CssElementTypes.CSS_COLON) return Spacing.createSpacing(1, 1, 0, false, 0);
      if (type2 == CssElementTypes.CSS_IMPORTANT) return Spacing.createSpacing(1, 1, 0, false, 0);
      return null;
    }
  }

  /** A block that keeps the text between its sub-blocks. */
  public static class CssSimpleBlock extends CssFormatterBlock {
    public CssSimpleBlock(ASTNode node, Indent indent, int maxPropertyLength, CssFormattingExtension extension) {
      super(node, indent, maxPropertyLength, extension, null);
    }
  }

  /** A block without sub-blocks. */
  public static class LeafBlock extends CssFormatterBlock {
    public LeafBlock(ASTNode node, Indent indent) {
      super(node, indent, 0, null, null);
    }

    @Override protected List<Block> buildChildren() { return EMPTY; }
    @Override public Spacing getSpacing(Block child1, Block child2) { return null; }
  }
}
