// Stand-in for the host IDE's platform: the view provider of a template language's files: the template data language is what the
// text outside the template's own parts is written in.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;

public interface TemplateLanguageFileViewProvider extends FileViewProvider {
  Language getTemplateDataLanguage();
}
