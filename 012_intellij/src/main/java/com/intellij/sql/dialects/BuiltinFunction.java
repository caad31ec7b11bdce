package com.intellij.sql.dialects;

import com.intellij.pom.PomTarget;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;

import org.jetbrains.annotations.NotNull;

/**
 * A built-in function of a dialect as the target a call's name resolves to.
 */
public final class BuiltinFunction implements PomTarget {
  private final SqlFunctionDefinition myDefinition;
  private final SqlLanguageDialectEx myDialect;

  /**
   * The definition supplies the name; the dialect is kept beside it and plays no part in equality.
   */
  public BuiltinFunction(@NotNull SqlFunctionDefinition definition, @NotNull SqlLanguageDialectEx dialect) {
    myDefinition = definition;
    myDialect = dialect;
  }

  public @NotNull String getName() {
    return myDefinition.getName();
  }

  public @NotNull SqlFunctionDefinition getDefinition() {
    return myDefinition;
  }

  public @NotNull SqlLanguageDialectEx getDialect() {
    return myDialect;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    // Equal exactly when both wrap the same definition object. The dialect is not compared, so one
    // definition shared by two dialects gives equal targets.
    return o instanceof BuiltinFunction && ((BuiltinFunction)o).myDefinition == myDefinition;
  }

  @Override
  public int hashCode() {
    // Agrees with equals, since identical definitions hash alike.
    return myDefinition.hashCode();
  }

  @Override
  public String toString() {
    return getName();
  }
}
