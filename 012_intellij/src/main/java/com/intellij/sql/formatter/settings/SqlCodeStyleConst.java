package com.intellij.sql.formatter.settings;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The values of the SQL code style's options.
 */
public final class SqlCodeStyleConst {
  /**
   * Holds only annotation types and is never instantiated.
   */
  private SqlCodeStyleConst() {
  }

  /**
   * Where the commas of a list go: 0 no commas, 1 a comma starts the line, 2 a comma ends the line, -1 either.
   */
  @Documented
  @Retention(RetentionPolicy.SOURCE)
  public @interface CommaMagicValues {
  }
}
