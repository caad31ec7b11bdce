// Stand-in for the host IDE's platform: a syntax highlighter factory that makes one highlighter.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class SingleLazyInstanceSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  private SyntaxHighlighter myValue;

  @Override
  public final synchronized SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
    if (myValue == null) myValue = createHighlighter();
    return myValue;
  }

  protected abstract SyntaxHighlighter createHighlighter();
}
