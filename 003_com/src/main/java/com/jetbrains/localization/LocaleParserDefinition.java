/*
 * Wires the PO language into the platform's parsing. It names the lexer, the parser, the file node
 * type and the PsiFile class, and tells the builder which tokens are whitespace, comments and
 * string literals. Finished AST nodes are turned into PSI through one shared LocaleASTFactory.
 */
package com.jetbrains.localization;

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
import com.jetbrains.localization.lexer.LocaleFlexLexer;
import com.jetbrains.localization.psi.LocaleASTFactory;
import com.jetbrains.localization.psi.impl.LocaleFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocaleParserDefinition implements ParserDefinition, LocaleElementTypes, LocaleTokenTypes {

    private final LocaleASTFactory astFactory = new LocaleASTFactory();

    @NotNull
    public Lexer createLexer(Project project) {
        return new LocaleFlexLexer();
    }

    @Nullable
    @Override
    public PsiParser createParser(Project project) {
        // Each call gets a new parser, so its section flag starts false for every parse.
        return new LocaleParser();
    }

    public IFileElementType getFileNodeType() {
        return FILE;
    }

    @NotNull
    public TokenSet getWhitespaceTokens() {
        // PsiBuilder skips the tokens in this set and in the comment set, so LocaleParser never
        // sees WHITESPACE or COMMENT as its current token.
        return TokenSet.create(WHITESPACE);
    }

    @NotNull
    public TokenSet getCommentTokens() {
        return TokenSet.create(COMMENT);
    }

    @NotNull
    public TokenSet getStringLiteralElements() {
        // Both the raw token and the composite node built around it count as string literals.
        return TokenSet.create(STRING_LITERAL, STRING_LITERAL_EXPRESSION);
    }

    @NotNull
    public PsiElement createElement(ASTNode node) {
        return astFactory.create(node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new LocaleFile(viewProvider);
    }

    /**
     * MAY for every pair of neighbouring nodes sets no spacing rule between any of them.
     */
    public ParserDefinition.SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
        return ParserDefinition.SpaceRequirements.MAY;
    }
}
