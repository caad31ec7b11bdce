package com.intellij.lang.javascript.refactoring.introduceVariable;

/**
 * The options of an in-place Introduce Variable: the names offered for the variable and the settings it is introduced with.
 */
public interface InplaceSettings<S extends Settings> {
  /**
   * getInplaceSettings offers a single name.
   */
  String[] getSuggestedNames();

  /**
   * The options used once the occurrences are chosen.
   */
  S getSettings();
}
