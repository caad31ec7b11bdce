package com.intellij.lang.typescript.psi;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the JavaScript sources of node_modules packages are left out of the libraries (their TypeScript typings stand for
 * them): the registry's {@code typescript.exclude.js.sources.of.typed.packages}, then per package whether it has typings.
 */
public final class TypeScriptExcludeUtil {
  private TypeScriptExcludeUtil() {
  }

  public static boolean isExcludingJSSourcesEnabled() {
    // Read on every call, so a change of the registry value applies to the next check.
    return Registry.is("typescript.exclude.js.sources.of.typed.packages");
  }

  /** A package's JavaScript sources are excluded when it ships its own typings. */
  public static boolean arePackageSourcesExcluded(@NotNull Project project, @NotNull PackageJsonData packageJsonData) {
    return packageJsonData.hasTypings();
  }
}
