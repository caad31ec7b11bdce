// Stand-in for the host IDE's platform: a language's rules for names: which words are keywords and which are identifiers.
package com.intellij.lang.refactoring;

import com.intellij.openapi.project.Project;

public interface NamesValidator {
  boolean isKeyword(String name, Project project);

  boolean isIdentifier(String name, Project project);
}
