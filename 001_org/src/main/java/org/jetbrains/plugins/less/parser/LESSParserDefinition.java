/*
 * Plugs LESS into the CSS parser definition by replacing the lexer, parser, comment token set,
 * root file element type and PSI file class with LESS ones, while keeping everything else from
 * CSS. A new lexer and parser object is built on each request, so no lexing or parsing state is
 * shared between runs.
 */
package org.jetbrains.plugins.less.parser;

import com.intellij.lang.PsiParser;
import com.intellij.lang.css.CSSParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSElementTypes;
import org.jetbrains.plugins.less.lexer.LESSLexer;
import org.jetbrains.plugins.less.psi.LessFileElementType;
import org.jetbrains.plugins.less.psi.impl.LESSFileImpl;

public class LESSParserDefinition extends CSSParserDefinition {
  @Override
  @NotNull
  public Lexer createLexer(Project project) {
    return new LESSLexer();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return LessFileElementType.LESS_FILE;
  }

  @Override
  @NotNull
  public TokenSet getCommentTokens() {
    return LESSElementTypes.LESS_COMMENTS;
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new LESSFileImpl(viewProvider);
  }

  @Override
  @NotNull
  public PsiParser createParser(Project project) {
    return new LESSParser();
  }
}
