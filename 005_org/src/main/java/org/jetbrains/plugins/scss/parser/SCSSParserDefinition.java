/*
 * Plugs SCSS into the inherited CSS parser definition by overriding its factory methods, so the
 * lexer, parser, file node type, comment tokens and PSI file all come from the SCSS package.
 * Anything not overridden keeps the CSS behaviour.
 */
package org.jetbrains.plugins.scss.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiParser;
import com.intellij.lang.css.CSSParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.lexer.SCSSLexer;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;
import org.jetbrains.plugins.scss.psi.SCSSFileImpl;
import org.jetbrains.plugins.scss.psi.SassScssFileElementType;

public class SCSSParserDefinition extends CSSParserDefinition {
    @NotNull
    @Override
    public Lexer createLexer(Project project) {
        return new SCSSLexer();
    }

    @Override
    public IFileElementType getFileNodeType() {
        return SassScssFileElementType.SCSS_FILE;
    }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new SCSSParser();
  }

    @NotNull
    @Override
    public TokenSet getCommentTokens() {
        return SCSSTokenTypes.COMMENTS;
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new SCSSFileImpl(viewProvider);
    }

    @Override
    public SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
        // MAY is returned for every pair without inspecting either node, so no token pair is
        // reported as needing or forbidding whitespace between them.
        return SpaceRequirements.MAY;
    }
}
