// Stand-in for the host IDE's platform: the editor highlighter providers of the file types (editorHighlighterProvider); a file
// type with none gets the lexer highlighter of its syntax highlighter.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;

public class FileTypeEditorHighlighterProviders extends FileTypeExtension<EditorHighlighterProvider> {
  public static final FileTypeEditorHighlighterProviders INSTANCE = new FileTypeEditorHighlighterProviders();

  private FileTypeEditorHighlighterProviders() {
    super("com.intellij.editorHighlighterProvider");
  }

  @Override
  public EditorHighlighterProvider forFileType(FileType fileType) {
    EditorHighlighterProvider provider = super.forFileType(fileType);
    if (provider != null) return provider;
    return (project, type, virtualFile, colors) ->
      new LexerEditorHighlighter(SyntaxHighlighterFactory.getSyntaxHighlighter(type, project, virtualFile), colors);
  }
}
