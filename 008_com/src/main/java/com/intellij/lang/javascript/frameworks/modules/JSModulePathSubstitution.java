package com.intellij.lang.javascript.frameworks.modules;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A pattern of module names with the paths it maps to (a tsconfig "paths" entry).
 */
public interface JSModulePathSubstitution extends JSModulePattern {
  @NotNull
  Collection<String> getMappings();
}
