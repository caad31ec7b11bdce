package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;

/**
 * A keyword; its name is the keyword's text in upper case (e.g. "SELECT").
 */
public class SqlKeywordTokenType extends SqlTokenType {
  /**
   * The text becomes the debug name, so give it in upper case.
   */
  public SqlKeywordTokenType(@NotNull String text) {
    super(text);
  }
}
