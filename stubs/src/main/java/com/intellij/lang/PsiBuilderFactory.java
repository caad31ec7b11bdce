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
}
