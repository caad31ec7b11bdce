// Stand-in for the host IDE's JSON plug-in: lexer, parser and elements of JSON (lang.parserDefinition).
package com.intellij.json;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.impl.JsonArrayImpl;
import com.intellij.json.psi.impl.JsonFileImpl;
import com.intellij.json.psi.impl.JsonLiteralImpl;
import com.intellij.json.psi.impl.JsonObjectImpl;
import com.intellij.json.psi.impl.JsonPropertyImpl;
import com.intellij.json.psi.impl.JsonStringLiteralImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public class JsonParserDefinition implements ParserDefinition {
  @Override public Lexer createLexer(Project project) { return new JsonLexer(); }
  @Override public PsiParser createParser(Project project) { return new JsonParser(); }
  @Override public IFileElementType getFileNodeType() { return JsonElementTypes.FILE; }
  /**
   * This stub has no comment tokens, unlike the plug-in, whose definition returns its line and
   * block comment tokens.
   */
  @Override public TokenSet getCommentTokens() { return TokenSet.EMPTY; }
  @Override public TokenSet getStringLiteralElements() { return TokenSet.create(JsonElementTypes.DOUBLE_QUOTED_STRING); }
  @Override public PsiFile createFile(FileViewProvider viewProvider) { return new JsonFileImpl(viewProvider); }

  @Override
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == JsonElementTypes.OBJECT) return new JsonObjectImpl(node);
    if (type == JsonElementTypes.ARRAY) return new JsonArrayImpl(node);
    if (type == JsonElementTypes.PROPERTY) return new JsonPropertyImpl(node);
    if (type == JsonElementTypes.STRING_LITERAL) return new JsonStringLiteralImpl(node);
    if (type == JsonElementTypes.NUMBER_LITERAL || type == JsonElementTypes.BOOLEAN_LITERAL || type == JsonElementTypes.NULL_LITERAL) {
      return new JsonLiteralImpl(node);
    }
    return new ASTWrapperPsiElement(node);
  }
}
