package com.intellij.lang.javascript.refactoring.introduceVariable;

/**
 * The options of Introduce Variable: the keyword of the declaration, its name and type (null: none written), and whether all
 * occurrences of the expression are replaced.
 */
public interface Settings {
  enum IntroducedVarType {
    VAR, LET, CONST
  }

  IntroducedVarType getIntroducedVarType();

  /**
   * False means only the selected expression is replaced, not its other occurrences.
   */
  boolean isReplaceAllOccurrences();

  String getVariableName();

  String getVariableType();
}
