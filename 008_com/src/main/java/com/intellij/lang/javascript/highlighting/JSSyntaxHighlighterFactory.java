package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the highlighter of a JavaScript file: of the file's dialect (its language's, or, for plain
 * JavaScript, the one its language level gives).
 */
public class JSSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  @NotNull
  @Override
  public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
    DialectOptionHolder dialect = getDialect(project, virtualFile);
    // TypeScript is checked before ECMA4, and a dialect that is neither gets the plain JavaScript
    // highlighter.
    if (dialect.isTypeScript) return new TypeScriptHighlighter(dialect);
    if (dialect.isECMA4) return new ECMAL4Highlighter(dialect);
    return new JSHighlighter(dialect);
  }

  @NotNull
  private static DialectOptionHolder getDialect(Project project, VirtualFile virtualFile) {
    // A null virtual file or project is allowed; either way the dialect falls back to the default
    // language level's.
    FileType type = virtualFile == null ? null : virtualFile.getFileType();
    Language language = type instanceof LanguageFileType ? ((LanguageFileType)type).getLanguage() : null;
    // A file type whose language is itself a dialect decides on its own. Only otherwise is the
    // dialect detected from the file and project.
    if (language instanceof JSLanguageDialect) return ((JSLanguageDialect)language).getOptionHolder();
    JSLanguageDialect dialect = virtualFile != null && project != null ? DialectDetector.getLanguageDialect(virtualFile, project) : null;
    return dialect != null ? dialect.getOptionHolder() : JSLanguageLevel.DEFAULT.getDialect().getOptionHolder();
  }
}
