// Stand-in for the host IDE's platform: the names validators registered per language (lang.namesValidator); a language without
// one gets the default: identifiers as in Java, no keywords.
package com.intellij.lang;

import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.project.Project;

public final class LanguageNamesValidation extends LanguageExtension<NamesValidator> {
  public static final LanguageNamesValidation INSTANCE = new LanguageNamesValidation();

  private LanguageNamesValidation() {
    super("com.intellij.lang.namesValidator", new NamesValidator() {
      @Override
      public boolean isKeyword(String name, Project project) { return false; }

      @Override
      public boolean isIdentifier(String name, Project project) {
        if (name == null || name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) return false;
        for (int i = 1; i < name.length(); i++) if (!Character.isJavaIdentifierPart(name.charAt(i))) return false;
        return true;
      }
    });
  }
}
