// Stand-in for the host IDE's platform: the documentation providers of the languages (lang.documentationProvider).
package com.intellij.lang;

import com.intellij.lang.documentation.DocumentationProvider;

public final class LanguageDocumentation extends LanguageExtension<DocumentationProvider> {
  public static final LanguageDocumentation INSTANCE = new LanguageDocumentation();

  private LanguageDocumentation() { super("com.intellij.lang.documentationProvider"); }
}
