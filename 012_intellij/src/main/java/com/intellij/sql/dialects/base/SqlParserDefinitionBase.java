package com.intellij.sql.dialects.base;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.SqlFileImpl;

import org.jetbrains.annotations.NotNull;

/**
 * The parser definition of an SQL dialect: its file element type, lexer, parser and the element
 * factory that makes the dialect's elements.
 */
public abstract class SqlParserDefinitionBase implements ParserDefinition {
  /**
   * Both the plain and the custom-quoted string tokens count as the dialect's string literals.
   */
  private static final TokenSet STRING_LITERALS = TokenSet.create(SqlTokens.SQL_STRING_TOKEN, SqlTokens.SQL_CUSTOM_QUOTED_STRING_TOKEN);
  private final IFileElementType myFileElementType;
  /**
   * Read once into a local in getElementFactory, so the null check and the returned value see the
   * same field state.
   */
  private volatile SqlElementFactory myElementFactory;

  protected SqlParserDefinitionBase(@NotNull IFileElementType fileElementType) {
    myFileElementType = fileElementType;
  }

  protected abstract SqlElementFactory createElementFactory();

  public @NotNull SqlElementFactory getElementFactory() {
    SqlElementFactory factory = myElementFactory;
    // Racing callers may each call createElementFactory and the last write is kept, so that method
    // must tolerate being called more than once.
    if (factory == null) myElementFactory = factory = createElementFactory();
    return factory;
  }

  @Override
  public IFileElementType getFileNodeType() {
    return myFileElementType;
  }

  @Override
  public TokenSet getWhitespaceTokens() {
    return SqlTokens.WS_TOKENS;
  }

  @Override
  public TokenSet getCommentTokens() {
    return SqlTokens.COMMENT_TOKENS;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return STRING_LITERALS;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return getElementFactory().createElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    // Every file of the dialect gets the file element type given to the constructor.
    return new SqlFileImpl(viewProvider, myFileElementType);
  }
}
