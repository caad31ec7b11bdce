// Stand-in for the host IDE's web plug-ins' core: a doc comment ("/** ... */") for the comment wrapper: a broken line goes on as
// " * " below the comment's start.
package com.intellij.webcore.formatter.comments;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

public class DocCommentLineDataBuilder extends CommentLineDataBuilder {
  private final PsiElement myComment;

  public DocCommentLineDataBuilder(PsiElement docComment, boolean isHtml, CommonCodeStyleSettings settings) {
    myComment = docComment;
  }

  @Override
  public String getText() { return myComment.getText(); }

  @Override
  public int getStartColumn() { return columnOf(myComment, myComment.getTextRange().getStartOffset()); }

  @Override
  public String getContinuationPrefix(String line) {
    return indentOf(myComment, myComment.getTextRange().getStartOffset()) + " * ";
  }
}
