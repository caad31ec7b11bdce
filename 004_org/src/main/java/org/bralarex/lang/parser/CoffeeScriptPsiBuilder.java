package org.bralarex.lang.parser;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What the parser knows of the variables while it reads: CoffeeScript declares a variable by its first assignment, in the innermost
 * function (scope) that assigns it, unless an enclosing scope has it already.
 */
public class CoffeeScriptPsiBuilder {
  private final Deque<Set<String>> myScopes = new ArrayDeque<>();

  public CoffeeScriptPsiBuilder() {
    startScope();
  }

  public void startScope() {
    myScopes.push(new HashSet<>());
  }

  public void endScope() {
    // The outermost scope, pushed by the constructor, is never popped, so peek always finds a set
    // even after an extra endScope.
    if (myScopes.size() > 1) myScopes.pop();
  }

  public void addVariableInCurrentScope(@NotNull String variableName) {
    myScopes.peek().add(variableName);
  }

  /** Whether the name is a variable of the current scope or of one around it. */
  public boolean isInScope(String name) {
    // Every scope from the innermost outward is searched; a name in any of them counts.
    for (Set<String> scope : myScopes) {
      if (scope.contains(name)) return true;
    }
    return false;
  }
}
