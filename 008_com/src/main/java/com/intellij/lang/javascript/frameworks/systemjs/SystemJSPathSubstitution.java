package com.intellij.lang.javascript.frameworks.systemjs;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * One entry of a SystemJS config: a "paths" pattern ("app/*": "src/app/*") or a "map" name ("jquery": "lib/jquery"),
 * with the one path it stands for. A map name also maps the names it begins ("jquery/x" goes to "lib/jquery/x").
 */
public class SystemJSPathSubstitution implements JSModulePathSubstitution {
  public enum SystemJSPathSubstitutionType {
    PATH,
    MAP
  }

  @NotNull private final String myPattern;
  @NotNull private final String myMapping;
  @NotNull private final SystemJSPathSubstitutionType myType;

  public SystemJSPathSubstitution(@NotNull String pattern, @NotNull String mapping, @NotNull SystemJSPathSubstitutionType type) {
    myPattern = pattern;
    myMapping = mapping;
    myType = type;
  }

  @NotNull
  @Override
  public String getPattern() {
    return myPattern;
  }

  @NotNull
  @Override
  public Collection<String> getMappings() {
    // Exactly one target per entry; an entry never lists fallbacks.
    return Collections.singletonList(myMapping);
  }

  @Override
  public boolean canStartWith() {
    // Only map names match as prefixes: "jquery" also covers "jquery/x". A "paths" pattern is
    // never matched as a bare prefix of a longer name.
    return myType == SystemJSPathSubstitutionType.MAP;
  }
}
