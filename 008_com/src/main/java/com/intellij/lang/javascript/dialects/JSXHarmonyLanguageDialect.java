package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;

import org.jetbrains.annotations.NotNull;

/**
 * ECMAScript 6 with JSX (XML-like element literals, as React writes them).
 */
public class JSXHarmonyLanguageDialect extends JSLanguageDialect {
  public JSXHarmonyLanguageDialect(@NotNull String id, @NotNull DialectOptionHolder optionHolder, @NotNull String fileExtension,
                                   JSLanguageDialect... included) {
    super(id, optionHolder, fileExtension, included);
  }
}
