// Stand-in for the host IDE's platform: makes the tree's nodes: leaves, white space, comments, inner, file and error nodes.
package com.intellij.lang;

import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

public abstract class ASTFactory {
  /**
   * Leaves never go to a registered AST factory in this stub; in the platform, a language's
   * factory can also make its leaves.
   */
  public static LeafElement leaf(IElementType type, CharSequence text) {
    if (type == TokenType.WHITE_SPACE) return new PsiWhiteSpaceImpl(text);
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
    if (definition != null && definition.getCommentTokens().contains(type)) return new PsiCommentImpl(type, text);
    if (definition != null && definition.getWhitespaceTokens().contains(type)) return new PsiWhiteSpaceImpl(type, text);
    if (type instanceof com.intellij.psi.tree.ILeafElementType) return (LeafElement)((com.intellij.psi.tree.ILeafElementType)type).createLeafNode(text);
    return new LeafPsiElement(type, text);
  }

  public static LeafElement whitespace(CharSequence text) { return new PsiWhiteSpaceImpl(text); }

  public static LazyParseableElement lazy(ILazyParseableElementType type, CharSequence text) {
    ASTNode node = type.createNode(text);
    return node instanceof LazyParseableElement ? (LazyParseableElement)node : new LazyParseableElement(type, text);
  }

  /** The node of a collapsed marker: a leaf, or a node parsed later for a lazy-parseable type. */
  public static TreeElement collapsed(IElementType type, CharSequence text) {
    return type instanceof ILazyParseableElementType ? lazy((ILazyParseableElementType)type, text) : leaf(type, text);
  }

  /** The inner node of the type made by an AST factory registered for the language (or a language it is a dialect of), if one makes it. */
  public static CompositeElement composite(IElementType type, Language language) {
    if (language != null) {
      for (ASTFactory factory : LanguageASTFactory.INSTANCE.allForLanguage(language)) {
        CompositeElement node = factory.createComposite(type);
        if (node != null) return node;
      }
    }
    return composite(type);
  }

  /** The inner node of the type, or null to leave it to the default. */
  public CompositeElement createComposite(IElementType type) { return null; }

  public static CompositeElement composite(IElementType type) {
    if (type instanceof IFileElementType) return new FileElement(type, null);
    if (type instanceof com.intellij.psi.tree.ICompositeElementType) return (CompositeElement)((com.intellij.psi.tree.ICompositeElementType)type).createCompositeNode();
    // a lazy-parseable type that the parser built in place (done, not collapsed): its node, with nothing left to parse
    if (type instanceof com.intellij.psi.tree.ILazyParseableElementType &&
        ((com.intellij.psi.tree.ILazyParseableElementType)type).createNode(null) instanceof CompositeElement node) return node;
    return new CompositeElement(type);
  }
}
