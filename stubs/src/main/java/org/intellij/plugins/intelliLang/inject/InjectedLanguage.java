// Stand-in for the IDE's IntelliLang plug-in: the languages injections name by id.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;

public final class InjectedLanguage {
  private InjectedLanguage() { }

  public static Language findLanguageById(String languageId) {
    return languageId == null || languageId.isEmpty() ? null : Language.findLanguageByID(languageId);
  }
}
