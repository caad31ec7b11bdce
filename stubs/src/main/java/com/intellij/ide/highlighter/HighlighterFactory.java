// Stand-in for the host IDE's platform: makes the highlighter of a file (its language's syntax highlighter; none without one).
package com.intellij.ide.highlighter;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class HighlighterFactory {
  private HighlighterFactory() { }

  public static EditorHighlighter createHighlighter(VirtualFile file, EditorColorsScheme scheme, Project project) {
    SyntaxHighlighter syntaxHighlighter = file == null ? null : SyntaxHighlighterFactory.getSyntaxHighlighter(file.getFileType(), project, file);
    return new LexerEditorHighlighter(syntaxHighlighter, scheme);
  }
}
