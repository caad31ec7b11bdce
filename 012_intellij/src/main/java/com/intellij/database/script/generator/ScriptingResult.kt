package com.intellij.database.script.generator

import com.intellij.database.script.CompositeText

/**
 * A generated script: its statements, and how they are separated.
 */
interface ScriptingResult {
  val statements: List<CompositeText>
  val statementDelimiter: String
  val statementDelimiterOwnsLine: Boolean

  /**
   * The statements' texts without their delimiters.
   */
  val scriptStatements: List<String>
    get() = statements.map { it.text }

  /**
   * The whole script: each statement followed by the delimiter (on its own line when the DBMS needs that).
   */
  val script: String
    get() = buildString {
      // Every statement, the last included, ends with the delimiter and a newline. With ";" the
      // statements "a" and "b" give "a;\nb;\n".
      for (statement in statements) {
        append(statement.text)
        // When the delimiter owns its line, statement "a" with delimiter "/" gives "a\n/\n".
        if (statementDelimiterOwnsLine) append('\n')
        append(statementDelimiter).append('\n')
      }
    }
}
