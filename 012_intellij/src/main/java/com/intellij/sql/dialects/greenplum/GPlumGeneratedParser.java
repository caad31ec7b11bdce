package com.intellij.sql.dialects.greenplum;

import com.intellij.sql.dialects.common.SqlGeneratedParser;

/**
 * The statements of Greenplum beyond PostgreSQL's (which its parser reads first): those of the common grammar.
 */
public class GPlumGeneratedParser extends SqlGeneratedParser {
  /**
   * No rules of its own: every statement comes from the inherited grammar.
   */
  protected GPlumGeneratedParser() {
  }
}
