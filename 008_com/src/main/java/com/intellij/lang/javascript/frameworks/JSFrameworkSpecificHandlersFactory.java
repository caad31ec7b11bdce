package com.intellij.lang.javascript.frameworks;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a framework changes in the handling of a language (registered per language as
 * "JavaScript.frameworkSpecificHandlersFactory"); the base answers leave everything to the language.
 */
public class JSFrameworkSpecificHandlersFactory {
  /**
   * Instances are looked up per language through this extension point.
   */
  public static final LanguageExtension<JSFrameworkSpecificHandlersFactory> EP_NAME =
    new LanguageExtension<>("JavaScript.frameworkSpecificHandlersFactory");

  /** The type the framework expects of the expression, or null when it expects nothing special. */
  @Nullable
  public JSType findExpectedType(@NotNull JSExpression expression, @NotNull JSExpectedTypeKind expectedTypeKind) {
    // The base gives no type. Framework subclasses override this to supply one.
    return null;
  }
}
