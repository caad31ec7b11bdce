// Stand-in for the IDE's Markdown plug-in: Markdown's parser definition: a file of headers, paragraphs (text lines in a row) and
// code fences (from a fence line to the next).
package org.intellij.plugins.markdown.lang.parser;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.intellij.plugins.markdown.lang.MarkdownElementTypes;
import org.intellij.plugins.markdown.lang.lexer.MarkdownLexer;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile;

import static org.intellij.plugins.markdown.lang.MarkdownElementTypes.*;

public class MarkdownParserDefinition implements ParserDefinition {
  @Override public Lexer createLexer(Project project) { return new MarkdownLexer(); }
  @Override public IFileElementType getFileNodeType() { return MARKDOWN_FILE; }
  @Override public TokenSet getCommentTokens() { return TokenSet.EMPTY; }
  @Override public TokenSet getStringLiteralElements() { return TokenSet.EMPTY; }
  @Override public PsiElement createElement(ASTNode node) { return new ASTWrapperPsiElement(node); }
  @Override public PsiFile createFile(FileViewProvider viewProvider) { return new MarkdownFile(viewProvider); }

  @Override
  public PsiParser createParser(Project project) {
    return (root, builder) -> {
      PsiBuilder.Marker file = builder.mark();
      while (!builder.eof()) {
        IElementType type = builder.getTokenType();
        if (type == HEADER_LINE) {
          PsiBuilder.Marker header = builder.mark();
          builder.advanceLexer();
          header.done(HEADER);
        }
        else if (type == FENCE) {
          PsiBuilder.Marker fence = builder.mark();
          builder.advanceLexer();
          while (!builder.eof() && builder.getTokenType() != FENCE) builder.advanceLexer();
          if (!builder.eof()) builder.advanceLexer();
          fence.done(CODE_FENCE);
        }
        else if (type == TEXT) {
          PsiBuilder.Marker paragraph = builder.mark();
          while (builder.getTokenType() == TEXT || builder.getTokenType() == EOL && builder.lookAhead(1) == TEXT) builder.advanceLexer();
          paragraph.done(PARAGRAPH);
        }
        else {
          builder.advanceLexer();
        }
      }
      file.done(root);
      return builder.getTreeBuilt();
    };
  }
}
