// Stand-in for the IDE's Python plug-in: makes the Python highlighter (lang.syntaxHighlighterFactory), also the console's.
package com.jetbrains.python.highlighting;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PySyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  @Override
  public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) { return new PyHighlighter(); }

  /** The highlighter of the console's input (IPython commands included). */
  public SyntaxHighlighter getConsoleSyntaxHighlighter(Project project, VirtualFile virtualFile) { return new PyHighlighter(true); }
}
