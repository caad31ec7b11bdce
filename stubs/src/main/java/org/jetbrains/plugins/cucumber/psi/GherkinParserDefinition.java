// Stand-in for the IDE's Cucumber plug-in: lexer, parser and elements of Gherkin (lang.parserDefinition).
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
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
import org.jetbrains.plugins.cucumber.psi.impl.*;

public class GherkinParserDefinition implements ParserDefinition {
  @Override public Lexer createLexer(Project project) { return new GherkinLexer(); }
  @Override public PsiParser createParser(Project project) { return new GherkinParser(); }
  @Override public IFileElementType getFileNodeType() { return GherkinElementTypes.GHERKIN_FILE; }
  @Override public TokenSet getWhitespaceTokens() { return GherkinTokenTypes.WHITESPACE; }
  @Override public TokenSet getCommentTokens() { return GherkinTokenTypes.COMMENTS; }
  @Override public TokenSet getStringLiteralElements() { return TokenSet.create(GherkinTokenTypes.PYSTRING_TEXT); }
  @Override public PsiFile createFile(FileViewProvider viewProvider) { return new GherkinFileImpl(viewProvider); }

  @Override
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == GherkinElementTypes.FEATURE) return new GherkinFeatureImpl(node);
    if (type == GherkinElementTypes.SCENARIO) return new GherkinScenarioImpl(node);
    if (type == GherkinElementTypes.SCENARIO_OUTLINE) return new GherkinScenarioOutlineImpl(node);
    if (type == GherkinElementTypes.EXAMPLES_BLOCK) return new GherkinExamplesBlockImpl(node);
    if (type == GherkinElementTypes.STEP) return new GherkinStepImpl(node);
    if (type == GherkinElementTypes.TABLE) return new GherkinTableImpl(node);
    if (type == GherkinElementTypes.TABLE_HEADER_ROW || type == GherkinElementTypes.TABLE_ROW) return new GherkinTableRowImpl(node);
    return new ASTWrapperPsiElement(node);
  }
}
