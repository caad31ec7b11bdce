package com.intellij.lang.javascript.frameworks.modules;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pattern of module names with the paths it maps to (a tsconfig "paths" entry).
 */
public interface JSModulePathSubstitution extends JSModulePattern {
  @NotNull
  Collection<String> getMappings();

  /** The module name the pattern maps: the pattern without its "*" ("@app" of "@app/*"). */
  @NotNull
  default String getMappedName() {
    return JSPathMappingsUtil.getPatternOrMappingWithoutStar(getPattern());
  }

  /** Whether the pattern names one module (no "*", not a start of names). */
  default boolean isExact() {
    return !getPattern().contains("*") && !canStartWith();
  }

  /** The folder part of a mapping before the folder that holds its "*" ("src/app" of "src/app/*"), or null. */
  @Nullable
  default String getPathPrefix(@NotNull String mapping) {
    int star = mapping.indexOf('*');
    int slash = mapping.lastIndexOf('/', star < 0 ? mapping.length() - 1 : star);
    // No slash ("*") or only a leading one ("/x") gives null.
    return slash <= 0 ? null : mapping.substring(0, slash);
  }

  /** The part of a mapping after its path prefix ("/*" of "src/app/*"). */
  @NotNull
  default String getMappedString(@NotNull String mapping) {
    String prefix = getPathPrefix(mapping);
    return prefix == null ? mapping : mapping.substring(prefix.length());
  }

  /** The module name the pattern gives for the text matched by the mapping's "*". */
  @NotNull
  default String applyPattern(@NotNull String matched) {
    String pattern = getPattern();
    return pattern.contains("*") ? pattern.replace("*", matched) : pattern + matched;
  }
}
