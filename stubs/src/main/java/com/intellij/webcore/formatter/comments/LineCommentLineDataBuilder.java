// Stand-in for the host IDE's web plug-ins' core: a block of end-of-line comments for the comment wrapper: the comment and the
// ones of the token type right below it (each alone on its line, in the range); a broken line goes on as a comment of its own.
package com.intellij.webcore.formatter.comments;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;

public class LineCommentLineDataBuilder extends CommentLineDataBuilder {
  private final PsiElement myFirst;
  private final IElementType myCommentType;
  private final TextRange myRange;
  private PsiElement myLast;

  public LineCommentLineDataBuilder(PsiElement comment, IElementType commentType, CommonCodeStyleSettings settings, TextRange range) {
    myFirst = comment;
    myCommentType = commentType;
    myRange = range;
    myLast = comment;
    for (PsiElement next = following(comment); next != null; next = following(next)) myLast = next;
  }

  /** The comment of the type on the line below (only white space with one line break between), in the range. */
  private PsiElement following(PsiElement comment) {
    PsiElement space = comment.getNextSibling();
    if (!(space instanceof PsiWhiteSpace) || space.getText().chars().filter(c -> c == '\n').count() != 1) return null;
    PsiElement next = space.getNextSibling();
    return next != null && next.getNode().getElementType() == myCommentType && myRange.contains(next.getTextRange()) ? next : null;
  }

  /** Whether the comment belongs to the block of a comment above it. */
  public boolean isMergedWithPrevious(PsiElement comment) {
    PsiElement space = comment.getPrevSibling();
    if (!(space instanceof PsiWhiteSpace) || space.getText().chars().filter(c -> c == '\n').count() != 1) return false;
    PsiElement previous = space.getPrevSibling();
    return previous != null && previous.getNode().getElementType() == myCommentType && myRange.contains(previous.getTextRange());
  }

  public TextRange getCommentBlockRange() {
    return new TextRange(myFirst.getTextRange().getStartOffset(), myLast.getTextRange().getEndOffset());
  }

  @Override
  public String getText() {
    String text = myFirst.getContainingFile().getText();
    TextRange range = getCommentBlockRange();
    return text.substring(range.getStartOffset(), range.getEndOffset());
  }

  @Override
  public int getStartColumn() { return columnOf(myFirst, myFirst.getTextRange().getStartOffset()); }

  @Override
  public String getContinuationPrefix(String line) {
    String indent = line.startsWith("//") ? indentOf(myFirst, myFirst.getTextRange().getStartOffset()) : line.substring(0, line.indexOf("//"));
    return indent + "// ";
  }
}
