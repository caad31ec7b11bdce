// Stand-in for the IDE's Python plug-in: lexer, parser and elements of Python (lang.parserDefinition).
package com.jetbrains.python;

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
import com.jetbrains.python.lexer.PythonLexer;
import com.jetbrains.python.parsing.PythonParser;
import com.jetbrains.python.psi.PyElementType;
import com.jetbrains.python.psi.impl.PyDecoratorImpl;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.impl.PyFileImpl;

public class PythonParserDefinition implements ParserDefinition {
  private static final TokenSet WHITESPACE = TokenSet.orSet(PyTokenTypes.WHITESPACE, TokenSet.create(PyTokenTypes.STATEMENT_BREAK));

  @Override public Lexer createLexer(Project project) { return new PythonLexer(); }
  @Override public PsiParser createParser(Project project) { return new PythonParser(); }
  @Override public IFileElementType getFileNodeType() { return PyElementTypes.FILE; }
  @Override public TokenSet getWhitespaceTokens() { return WHITESPACE; }
  @Override public TokenSet getCommentTokens() { return PyTokenTypes.COMMENTS; }
  @Override public TokenSet getStringLiteralElements() { return PyTokenTypes.STRING_NODES; }
  /** A file of the language of the file node type (a dialect's definition names its own). */
  @Override public PsiFile createFile(FileViewProvider viewProvider) { return new PyFileImpl(viewProvider, getFileNodeType().getLanguage()); }

  @Override
  public PsiElement createElement(ASTNode node) {
    if (node.getElementType() == PyElementTypes.DECORATOR_CALL) return new PyDecoratorImpl(node);
    if (node.getElementType() instanceof PyElementType) return ((PyElementType)node.getElementType()).createElement(node);
    return new PyElementImpl(node);
  }
}
