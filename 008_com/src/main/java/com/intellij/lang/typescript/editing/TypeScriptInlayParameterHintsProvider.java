/*
 * Gives the shared JavaScript parameter-hints provider a TypeScript-specific option, off by
 * default, for showing parameter names on every argument.
 */
package com.intellij.lang.typescript.editing;

import com.intellij.codeInsight.hints.Option;
import com.intellij.lang.javascript.editing.JavaScriptInlayParameterHintsProvider;

public class TypeScriptInlayParameterHintsProvider extends JavaScriptInlayParameterHintsProvider {

  public static final Option NAMES_FOR_ALL_ARGS = new Option(
    "js.show.names.for.all.args", "Show name for all arguments", false
  );

  @Override
  protected Option getShowNameForAllArgsOption() {
    return NAMES_FOR_ALL_ARGS;
  }
}
