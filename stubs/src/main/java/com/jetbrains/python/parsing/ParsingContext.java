// Stand-in for the IDE's Python plug-in: what a parse runs with: the builder, the language level and the statement and expression
// parsers.
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.psi.LanguageLevel;

public class ParsingContext {
  private final PsiBuilder myBuilder;
  private final LanguageLevel myLanguageLevel;
  /** The parser the statements are parsed with (set by PyParser). */
  PythonParser myParser;

  public ParsingContext(PsiBuilder builder, LanguageLevel languageLevel, StatementParsing.FUTURE futureFlag) {
    myBuilder = builder;
    myLanguageLevel = languageLevel;
  }

  public PsiBuilder getBuilder() { return myBuilder; }

  public LanguageLevel getLanguageLevel() { return myLanguageLevel; }

  /**
   * A new parser per call with no future flag, unlike the plug-in's context, which keeps one built
   * with the flag.
   */
  public StatementParsing getStatementParser() { return new StatementParsing(this, null); }

  public ExpressionParsing getExpressionParser() { return new ExpressionParsing(this); }
}
