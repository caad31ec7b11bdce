// Stand-in for the host IDE's HTML support: lexer, parser and file of HTML (lang.parserDefinition).
package com.intellij.lang.html;

import com.intellij.lang.PsiParser;
import com.intellij.lang.xml.XMLParser;
import com.intellij.lang.xml.XMLParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.XmlLexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.xml.XmlElementType;

public class HTMLParserDefinition extends XMLParserDefinition {
  @Override public Lexer createLexer(Project project) { return new XmlLexer(true); }
  @Override public PsiParser createParser(Project project) { return new XMLParser(true); }
  @Override public IFileElementType getFileNodeType() { return XmlElementType.HTML_FILE; }
  @Override public com.intellij.psi.PsiFile createFile(com.intellij.psi.FileViewProvider viewProvider) {
    return new com.intellij.psi.impl.source.html.HtmlFileImpl(viewProvider);
  }
}
