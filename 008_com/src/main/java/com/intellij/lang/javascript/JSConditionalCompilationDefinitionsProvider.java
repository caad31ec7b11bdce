package com.intellij.lang.javascript;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Gives the conditional compilation constants ("CONFIG::debug") a module defines, for completion. */
public interface JSConditionalCompilationDefinitionsProvider {
  /**
   * Each registered provider answers on its own. Both methods must accept a null module and return
   * a non-null collection.
   */
  ExtensionPointName<JSConditionalCompilationDefinitionsProvider> EP_NAME =
    ExtensionPointName.create("JavaScript.conditionalCompilationDefinitionsProvider");

  /** Every constant name, qualified by its namespace. */
  @NotNull
  Collection<String> getAllConstants(@Nullable Module module);

  /** The names of the constants of one namespace. */
  @NotNull
  Collection<String> getConstantNamesForNamespace(@Nullable Module module, @NotNull String namespace);
}
