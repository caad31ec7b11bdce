/*
 * Supplies the parser setup for Sass files by extending the SCSS definition and swapping in the
 * Sass lexer, parser, file element type, token sets and file PSI class. Everything not overridden
 * here comes from the SCSS definition.
 */
package org.jetbrains.plugins.sass;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.lexer.SASSLexer;
import org.jetbrains.plugins.sass.parser.SASSParser;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.sass.psi.impl.SASSFileImpl;
import org.jetbrains.plugins.scss.parser.SCSSParserDefinition;
import org.jetbrains.plugins.scss.psi.SassScssFileElementType;

public class SASSParserDefinition extends SCSSParserDefinition  {
  @Override
  @NotNull
  public Lexer createLexer(Project project) {
    return new SASSLexer();
  }

  @Override
  @NotNull
  public PsiParser createParser(Project project) {
    return new SASSParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return SassScssFileElementType.SASS_FILE;
  }

  @NotNull
  public TokenSet getWhitespaceTokens() {
    // INDENT and EOL count as whitespace alongside WHITE_SPACE, so the platform's tree builder
    // skips them between tokens.
    return TokenSet.create(SASSTokenTypes.WHITE_SPACE, SASSTokenTypes.INDENT, SASSTokenTypes.EOL);
  }

  @Override
  @NotNull
  public TokenSet getCommentTokens() {
    return SASSTokenTypes.COMMENTS;
  }

  @NotNull
  public TokenSet getStringLiteralElements() {
    return TokenSet.create(SASSTokenTypes.STRING);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new SASSFileImpl(viewProvider);
  }

  @Override
  public ParserDefinition.SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // Answers MAY for every token pair without inspecting either node, so no pair is forced to be
    // joined or separated.
    return ParserDefinition.SpaceRequirements.MAY;
  }
}
