// Stand-in for the host IDE's platform: makes a language's syntax highlighter (lang.syntaxHighlighterFactory, language=...).
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class SyntaxHighlighterFactory {
  public static final LanguageExtension<SyntaxHighlighterFactory> LANGUAGE_FACTORY =
    new LanguageExtension<>("com.intellij.lang.syntaxHighlighterFactory");

  public static SyntaxHighlighter getSyntaxHighlighter(Language language, Project project, VirtualFile file) {
    SyntaxHighlighterFactory factory = LANGUAGE_FACTORY.forLanguage(language);
    if (factory == null) return forFileType(language.getAssociatedFileType());
    return factory.getSyntaxHighlighter(project, file);
  }

  /** The highlighter registered for the file type by name (syntaxHighlighter, key="file type name" implementationClass=...). */
  @SuppressWarnings("unchecked")
  private static SyntaxHighlighter forFileType(FileType fileType) {
    if (fileType == null) return null;
    for (Object bean : com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.syntaxHighlighter").getExtensionList()) {
      if (bean instanceof com.intellij.util.KeyedLazyInstance && fileType.getName().equals(((com.intellij.util.KeyedLazyInstance<?>)bean).getKey())) {
        return ((com.intellij.util.KeyedLazyInstance<SyntaxHighlighter>)bean).getInstance();
      }
    }
    return null;
  }

  public static SyntaxHighlighter getSyntaxHighlighter(FileType fileType, Project project, VirtualFile file) {
    // A file type that is not a LanguageFileType gives null in this stub; the platform still asks
    // syntax highlighter providers for it.
    return fileType instanceof LanguageFileType ? getSyntaxHighlighter(((LanguageFileType)fileType).getLanguage(), project, file) : null;
  }

  public abstract SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile);
}
