// Stand-in for the host IDE's CSS plug-in: the CSS parser definition. The style sheet dialects extend it and swap the lexer, parser,
// file node type and file element. CSS nodes are their own elements (their types make them); the stub-based ones are made here.
package com.intellij.lang.css;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssFileImpl;
import com.intellij.psi.css.impl.lexing.CssLexer;
import com.intellij.psi.css.impl.parsing.CssParser;
import com.intellij.psi.css.impl.stubs.base.CssStubElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.psi.tree.TokenSet;

public class CSSParserDefinition implements ParserDefinition {
  public static final IFileElementType CSS_FILE = new IStubFileElementType<>("CSS_FILE", CSSLanguage.INSTANCE);

  @Override
  public Lexer createLexer(Project project) { return new CssLexer(); }

  @Override
  public PsiParser createParser(Project project) { return new CssParser(); }

  @Override
  public IFileElementType getFileNodeType() { return CSS_FILE; }

  @Override
  public TokenSet getCommentTokens() { return CssElementTypes.COMMENTS; }

  @Override
  public TokenSet getStringLiteralElements() { return TokenSet.create(CssElementTypes.CSS_STRING_TOKEN); }

  @Override
  public PsiElement createElement(ASTNode node) {
    if (node.getElementType() instanceof CssStubElementType) return ((CssStubElementType<?, ?>)node.getElementType()).createElement(node);
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) { return new CssFileImpl(viewProvider); }
}
