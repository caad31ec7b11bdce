// Stand-in for the host IDE's platform: the keywords and comments of a file type defined by a syntax table.
package com.intellij.ide.highlighter.custom;

import java.util.LinkedHashSet;
import java.util.Set;

public class SyntaxTable {
  private final Set<String> myKeywords1 = new LinkedHashSet<>();
  private String myLineComment = "";
  public boolean lineCommentOnlyAtStart;

  public void addKeyword1(String keyword) { myKeywords1.add(keyword); }

  public Set<String> getKeywords1() { return myKeywords1; }

  public void setLineComment(String lineComment) { myLineComment = lineComment; }

  public String getLineComment() { return myLineComment; }
}
