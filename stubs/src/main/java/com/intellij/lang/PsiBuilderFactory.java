// Stand-in for the host IDE's platform: makes builders.
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;

public class PsiBuilderFactory {
  private static final PsiBuilderFactory ourInstance = new PsiBuilderFactory();

  public static PsiBuilderFactory getInstance() { return ourInstance; }

  public PsiBuilder createBuilder(ParserDefinition definition, Lexer lexer, CharSequence text) {
    return new PsiBuilderImpl(null, definition, lexer, text);
  }

  public PsiBuilder createBuilder(Project project, ParserDefinition definition, Lexer lexer, CharSequence text) {
    return new PsiBuilderImpl(project, definition, lexer, text);
  }

  public PsiBuilder createBuilder(Project project, Lexer lexer, Language language, CharSequence text) {
    return new PsiBuilderImpl(project, LanguageParserDefinitions.INSTANCE.forLanguage(language), lexer, text);
  }
}
