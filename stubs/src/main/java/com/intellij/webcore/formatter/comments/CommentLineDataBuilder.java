// Stand-in for the host IDE's web plug-ins' core: what the comment wrapper wraps: a comment's text, the column its first line begins
// in, and the prefix a line broken off a line of it begins with.
package com.intellij.webcore.formatter.comments;

import com.intellij.psi.PsiElement;

public abstract class CommentLineDataBuilder {
  public abstract String getText();

  public abstract int getStartColumn();

  /** The beginning of a new line continuing the line given (its indent and comment mark, then one space). */
  public abstract String getContinuationPrefix(String line);

  protected static int columnOf(PsiElement element, int offset) {
    String text = element.getContainingFile().getText();
    int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
    return offset - lineStart;
  }

  /** The white space that begins the line holding the offset. */
  protected static String indentOf(PsiElement element, int offset) {
    String text = element.getContainingFile().getText();
    int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
    int end = lineStart;
    while (end < offset && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.substring(lineStart, end);
  }
}
