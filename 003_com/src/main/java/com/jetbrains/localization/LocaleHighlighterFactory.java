/*
 * Hands out a new LocaleSyntaxHighlighter on every request and ignores the project and file it is
 * given, so all PO files share one highlighting scheme.
 */
package com.jetbrains.localization;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class LocaleHighlighterFactory extends SyntaxHighlighterFactory {
    @NotNull
    public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
        return new LocaleSyntaxHighlighter();
    }
}
