package com.intellij.lang.typescript.tsconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * How module names of TypeScript files resolve to files.
 */
public final class TypeScriptImportsResolverProvider {
  private TypeScriptImportsResolverProvider() { }

  /** The extensions a module name in TypeScript code may leave out, in the order they are tried: TypeScript's, then JavaScript's. */
  public static @NotNull List<String> getAllFileExtensionsWithDot() {
    List<String> extensions = new ArrayList<>(Arrays.asList(TypeScriptFileImportsResolver.TS_EXTENSIONS));
    extensions.addAll(Arrays.asList(TypeScriptFileImportsResolver.JS_EXTENSIONS));
    return extensions;
  }
}
