package org.bralarex;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;

/** CoffeeScript, a dialect of JavaScript (.coffee files). */
public final class CoffeeScriptLanguage extends JSLanguageDialect {
  /**
   * The single instance. The file type and every CoffeeScriptTokenType refer to it, so no second
   * one is made.
   */
  public static final CoffeeScriptLanguage INSTANCE = new CoffeeScriptLanguage();

  private CoffeeScriptLanguage() {
    super("CoffeeScript", DialectOptionHolder.COFFEESCRIPT, "coffee");
  }
}
