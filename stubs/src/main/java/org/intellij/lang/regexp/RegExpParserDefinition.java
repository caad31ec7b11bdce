// Stand-in for the host IDE's RegExp plug-in: lexer, parser and file of regular expressions (lang.parserDefinition).
package org.intellij.lang.regexp;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.intellij.lang.regexp.psi.impl.RegExpFile;

public class RegExpParserDefinition implements ParserDefinition {
  @Override public Lexer createLexer(Project project) { return new RegExpLexer(); }
  @Override public PsiParser createParser(Project project) { return new RegExpParser(); }
  @Override public IFileElementType getFileNodeType() { return RegExpTT.REGEXP_FILE; }
  @Override public TokenSet getCommentTokens() { return TokenSet.EMPTY; }
  @Override public TokenSet getStringLiteralElements() { return TokenSet.EMPTY; }
  @Override public PsiElement createElement(ASTNode node) { return new ASTWrapperPsiElement(node); }
  @Override public PsiFile createFile(FileViewProvider viewProvider) { return new RegExpFile(viewProvider, viewProvider.getBaseLanguage()); }
}
