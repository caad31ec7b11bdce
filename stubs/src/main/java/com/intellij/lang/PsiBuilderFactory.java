// Stand-in for the host IDE's platform: makes builders.
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;

public class PsiBuilderFactory {
  private static final PsiBuilderFactory ourInstance = new PsiBuilderFactory();

  public static PsiBuilderFactory getInstance() { return ourInstance; }

  public PsiBuilder createBuilder(ParserDefinition definition, Lexer lexer, CharSequence text) {
    return new PsiBuilderImpl(definition, lexer, text);
  }

  /** A builder over the chameleon's text in the language (its parser definition's whitespace and comments); the builder knows the language. */
  public PsiBuilder createBuilder(com.intellij.openapi.project.Project project, com.intellij.lang.ASTNode chameleon, Lexer lexer, Language language, CharSequence text) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("No parser definition registered for " + language);
    PsiBuilder builder = new PsiBuilderImpl(definition, lexer == null ? definition.createLexer(project) : lexer, text);
    builder.putUserData(com.intellij.psi.tree.ILazyParseableElementType.LANGUAGE_KEY, language);
    return builder;
  }
}
