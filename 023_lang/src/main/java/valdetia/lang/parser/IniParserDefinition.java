/*
 * Plugs the INI language into the platform's parsing pipeline. The platform tokenizes text with
 * IniLexer and builds the tree with IniGeneratedParser. It then turns each node into PSI through
 * the element factory and wraps files as IniFile. Whitespace, comment and string-literal tokens
 * are classified by the token sets in IniTokenTypes.
 */
package valdetia.lang.parser;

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

import valdetia.lang.IniElementTypes;
import valdetia.lang.IniTokenTypes;
import valdetia.lang.lexer.IniLexer;
import valdetia.lang.psi.IniFile;
import valdetia.lang.psi.stubs.IniStubElementTypes;

import org.jetbrains.annotations.NotNull;

public class IniParserDefinition implements ParserDefinition {
  @NotNull
  public Lexer createLexer(Project project) {
    return new IniLexer();
  }

  @NotNull
  public PsiParser createParser(Project project) {
    return new IniGeneratedParser();
  }

  @NotNull
  public IFileElementType getFileNodeType() {
    // The file root type comes from the stub element types, so the root node's type is the one
    // defined alongside the stubs.
    return IniStubElementTypes.FILE;
  }

  @NotNull
  public TokenSet getWhitespaceTokens() {
    return IniTokenTypes.WHITESPACES;
  }

  @NotNull
  public TokenSet getCommentTokens() {
    return IniTokenTypes.COMMENTS;
  }

  @NotNull
  public TokenSet getStringLiteralElements() {
    return IniTokenTypes.STRING_LITERALS;
  }

  @NotNull
  public PsiElement createElement(@NotNull ASTNode astNode) {
    // Every non-file node is turned into PSI by the factory according to its element type.
    return IniElementTypes.Factory.createElement(astNode);
  }

  @NotNull
  public PsiFile createFile(@NotNull FileViewProvider fileViewProvider) {
    return new IniFile(fileViewProvider);
  }

  @NotNull
  public SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // MAY puts no rule on whitespace between any pair of tokens.
    return SpaceRequirements.MAY;
  }

}
