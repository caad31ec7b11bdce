// Stand-in for the host IDE's XML plug-in: lexer, parser and file of XML (lang.parserDefinition).
package com.intellij.lang.xml;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.XmlLexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;

public class XMLParserDefinition implements ParserDefinition {
  @Override public Lexer createLexer(Project project) { return new XmlLexer(); }
  @Override public PsiParser createParser(Project project) { return new XMLParser(); }
  @Override public IFileElementType getFileNodeType() { return XmlElementType.XML_FILE; }
  @Override public TokenSet getCommentTokens() { return XmlTokenType.COMMENTS; }
  @Override public TokenSet getStringLiteralElements() { return TokenSet.EMPTY; }
  /**
   * Wraps any node here; the platform's XMLParserDefinition throws instead.
   */
  @Override public PsiElement createElement(ASTNode node) { return new ASTWrapperPsiElement(node); }
  @Override public PsiFile createFile(FileViewProvider viewProvider) { return new XmlFileImpl(viewProvider, getFileNodeType()); }
}
