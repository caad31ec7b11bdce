package com.intellij.database.model.properties;

/**
 * What a foreign key does to referencing rows when the referenced row is updated or deleted. The constants are written in the serialized form as they stand (lower case).
 */
public enum CascadeRule {
  /**
   * keyWord has blanks where the names have underscores: set_null writes "set null".
   */
  restrict("restrict"), cascade("cascade"), set_null("set null"), no_action("no action"), set_default("set default");

  /**
   * The rule as a foreign key clause writes it.
   */
  public final String keyWord;

  CascadeRule(String keyWord) {
    this.keyWord = keyWord;
  }
}
