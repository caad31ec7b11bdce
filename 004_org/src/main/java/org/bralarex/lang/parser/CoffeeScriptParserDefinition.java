package org.bralarex.lang.parser;

import com.intellij.lang.PsiParser;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.bralarex.CoffeeScriptLanguage;
import org.bralarex.lang.lexer.CoffeeScriptTokenSets;
import org.bralarex.lang.lexer._CoffeeScriptLexer;
import org.bralarex.lang.psi.CoffeeScriptFile;

/** CoffeeScript's lexer and parser; its elements are JavaScript's (made as JavaScript's parser definition makes them). */
public class CoffeeScriptParserDefinition extends JavascriptParserDefinition {
  /**
   * One element type for every CoffeeScript file; CoffeeScriptFile passes this same object to
   * init, so getFileNodeType and the file's own type always agree.
   */
  public static final IFileElementType FILE = new IFileElementType("COFFEE_SCRIPT_FILE", CoffeeScriptLanguage.INSTANCE);

  @Override
  public Lexer createLexer(Project project) {
    // The lexer is made with no reader; FlexAdapter resets it onto each buffer it lexes, so one
    // adapter can lex any text.
    return new FlexAdapter(new _CoffeeScriptLexer((java.io.Reader)null));
  }

  @Override
  public PsiParser createParser(Project project) {
    return new CoffeeScriptParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public TokenSet getWhitespaceTokens() {
    return CoffeeScriptTokenSets.WHITESPACE_TOKEN_SET;
  }

  @Override
  public TokenSet getCommentTokens() {
    return CoffeeScriptTokenSets.COMMENTS_TOKEN_SET;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return CoffeeScriptTokenSets.STRING_TOKEN_SET;
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    // Every file this definition parses becomes a CoffeeScriptFile, whatever the view provider
    // holds.
    return new CoffeeScriptFile(viewProvider);
  }
}
