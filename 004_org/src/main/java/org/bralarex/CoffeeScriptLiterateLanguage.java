package org.bralarex;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;

/** Literate CoffeeScript (.litcoffee): Markdown whose indented blocks are CoffeeScript. */
public final class CoffeeScriptLiterateLanguage extends JSLanguageDialect {
  public static final CoffeeScriptLiterateLanguage INSTANCE = new CoffeeScriptLiterateLanguage();

  private CoffeeScriptLiterateLanguage() {
    // Shares the CoffeeScript dialect options and passes CoffeeScriptLanguage.INSTANCE, tying
    // literate files to plain CoffeeScript.
    super("LiterateCoffeeScript", DialectOptionHolder.COFFEESCRIPT, "litcoffee", CoffeeScriptLanguage.INSTANCE);
  }
}
