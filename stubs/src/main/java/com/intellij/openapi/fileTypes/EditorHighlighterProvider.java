// Stand-in for the host IDE's platform: what a file type registers (editorHighlighterProvider) to highlight its editors' text.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface EditorHighlighterProvider {
  FileTypeExtension<EditorHighlighterProvider> INSTANCE = new FileTypeExtension<>("com.intellij.editorHighlighterProvider");

  EditorHighlighter getEditorHighlighter(Project project, FileType fileType, VirtualFile virtualFile, EditorColorsScheme colors);
}
