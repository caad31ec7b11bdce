/*
 * Rewraps comments that pass the right margin after formatting, for JavaScript, TypeScript and
 * their dialects, and only while WRAP_COMMENTS is on for that language. Both entry points build a
 * JSCommentVisitor that walks the tree. For each JSDoc comment and each block of end-of-line
 * comments fully inside the range, it asks CommentWrapper for wrapped text and writes that text
 * straight into the document. PSI offsets keep their pre-edit values until the final commit, so
 * myDelta adds up the length changes to shift each later offset. processText returns the range
 * grown by that total.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.webcore.formatter.comments.CommentWrapper;
import com.intellij.webcore.formatter.comments.DocCommentLineDataBuilder;
import com.intellij.webcore.formatter.comments.LineCommentLineDataBuilder;

import org.jetbrains.annotations.NotNull;

public class JSCommentPostFormatProcessor implements PostFormatProcessor {

  @Override
  public PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    final Language sourceLang = source.getLanguage();
    if (source.isValid()
        && (sourceLang.isKindOf(JavascriptLanguage.INSTANCE) || sourceLang.isKindOf(JavaScriptSupportLoader.TYPESCRIPT))
        && shouldWrapLongLines(settings, sourceLang)) {
      return new JSCommentVisitor(settings, source, source.getProject(), sourceLang).process();
    }
    return source;
  }

  @NotNull
  @Override
  public TextRange processText(@NotNull PsiFile source, @NotNull TextRange rangeToReformat, @NotNull CodeStyleSettings settings) {
    final Language sourceLang = source.getLanguage();
    if (source.isValid()
        && (sourceLang.isKindOf(JavascriptLanguage.INSTANCE) || sourceLang.isKindOf(JavaScriptSupportLoader.TYPESCRIPT))
        && shouldWrapLongLines(settings, sourceLang)) {
      return new JSCommentVisitor(settings, source, source.getProject(), sourceLang).processText(rangeToReformat);
    }
    return rangeToReformat;
  }

  /**
   * The flag is read from the common settings of the exact language of the source, not of a base
   * language.
   */
  private static boolean shouldWrapLongLines(@NotNull CodeStyleSettings settings, @NotNull Language language) {
    CommonCodeStyleSettings commonSettings = settings.getCommonSettings(language);
    return commonSettings.WRAP_COMMENTS;
  }

  private static class JSCommentVisitor extends JSRecursiveElementVisitor {

    /**
     * Set before each walk: to the element's own range in process, and to the requested range in
     * processText.
     */
    private TextRange myOriginalRange;
    private final PsiElement mySource;
    private final Document myDocument;
    /**
     * Net characters added minus removed so far. It is added to PSI offsets because the PSI still
     * describes the text as it was before any replacement.
     */
    private int myDelta;
    private final Project myProject;
    private final int myRightMargin;
    private final CommonCodeStyleSettings myJsSettings;
    private final CommonCodeStyleSettings.IndentOptions myIndentOptions;

    JSCommentVisitor(@NotNull CodeStyleSettings settings, @NotNull PsiElement source, @NotNull Project project, @NotNull Language language) {
      mySource = source;
      myDocument = source.getContainingFile().getViewProvider().getDocument();
      myJsSettings = settings.getCommonSettings(language);
      myIndentOptions = myJsSettings.getIndentOptions();
      assert myIndentOptions != null;
      myRightMargin = settings.getRightMargin(language);
      myProject = project;
    }

    PsiElement process() {
      // Without a document nothing can be rewritten, so the element is returned unchanged.
      if (myDocument == null) return mySource;
      myOriginalRange = mySource.getTextRange();
      mySource.accept(this);
      PsiDocumentManager documentManager = PsiDocumentManager.getInstance(myProject);
      // The commit brings the PSI in line with the rewritten comment text.
      documentManager.commitDocument(myDocument);
      return mySource;
    }

    TextRange processText(@NotNull TextRange rangeToReformat) {
      if (myDocument == null) return rangeToReformat;
      myOriginalRange = rangeToReformat;
      mySource.accept(this);
      PsiDocumentManager documentManager = PsiDocumentManager.getInstance(myProject);
      documentManager.commitDocument(myDocument);
      // grown moves only the end by the net change; for example, 0..100 with comments that grew by
      // 6 gives 0..106, and a negative delta shrinks it.
      return myOriginalRange.grown(myDelta);
    }



    @Override
    public void visitJSDocComment(JSDocComment docComment) {
      TextRange docRange = docComment.getTextRange();

      // Only doc comments lying fully within the range are rewrapped.
      if (!myOriginalRange.contains(docRange)) return;
      // Example: if an earlier comment gained 4 characters, a doc comment at PSI offsets 50..80 is
      // replaced at document offsets 54..84.
      final int start = docRange.getStartOffset() + myDelta;
      final int end = docRange.getEndOffset() + myDelta;

      String newDoc = CommentWrapper.wrapCommentLines(new DocCommentLineDataBuilder(docComment, false, myJsSettings), myRightMargin);
      // A null result means there is no rewrite, and both the document and myDelta stay as they
      // were.
      if (newDoc != null) {
        int newLength = newDoc.length();
        myDelta += newLength - docComment.getTextLength();
        myDocument.replaceString(start, end, newDoc);
      }
    }

    @Override
    public void visitComment(PsiComment comment) {
      // Only end-of-line comments fully inside the range are handled here.
      if (comment.getNode().getElementType() == JSTokenTypes.END_OF_LINE_COMMENT && myOriginalRange.contains(comment.getTextRange())) {
        LineCommentLineDataBuilder lineDataBuilder = new LineCommentLineDataBuilder(comment,
                                                                                    JSTokenTypes.END_OF_LINE_COMMENT, myJsSettings, myOriginalRange);
        // A comment merged with the previous one belongs to a block that was already rewritten
        // when that block's first comment was visited, so it is skipped to avoid wrapping it
        // twice.
        if (!lineDataBuilder.isMergedWithPrevious(comment)) {
          String replacement = CommentWrapper.wrapCommentLines(lineDataBuilder, myRightMargin);
          if (replacement != null) {
            // The replacement covers the whole block of merged line comments, not just this one
            // comment, and the delta uses that block's length.
            TextRange originalRange = lineDataBuilder.getCommentBlockRange();
            int start = originalRange.getStartOffset() + myDelta;
            int end = originalRange.getEndOffset() + myDelta;
            myDocument.replaceString(start, end, replacement);
            myDelta += replacement.length() - originalRange.getLength();
          }
        }
      }
    }
  }
}
