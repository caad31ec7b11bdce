package org.bralarex.highlighter;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Makes CoffeeScript's highlighter. */
public class CoffeeScriptSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  @Override
  public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
    // A new highlighter on every call; project and file are ignored, so all CoffeeScript files are
    // coloured alike.
    return new CoffeeScriptSyntaxHighlighter();
  }
}
