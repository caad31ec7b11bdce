/*
 * Shared helpers for Hive script producers: quoting text as Hive string literals, writing a
 * properties clause, and setting an object's comment with an alter statement. The create variant
 * takes the comment as an argument, while the alter variant reads it from the target model.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.model.NameValue

// Single-quoted Hive string literal with single quotes escaped by a backslash
val String.hiveSqlString: String
  get() = "'${replace("'", "\\'")}'"

fun CreateProducer<*>.hiveCommentStatement(type: String, propertiesTerm: String, comment: String?) {
  // A null comment is written as '' and the comment it's as 'it\'s'.
  newCoding {
    +"alter" + type + fqName() + "set" + propertiesTerm + "('comment' = ${comment?.let { it.hiveSqlString } ?: "''"})"
  }
}


fun ScriptingContext.NewCodingAdapter.properties(
  properties: List<NameValue>,
  term: String,
) {
  // An empty list writes nothing, neither the term nor the trailing new line.
  if (properties.isEmpty()) return

  +term + "(" - properties.joinToString {
    "${it.name.hiveSqlString} = ${it.value.hiveSqlString}"
  } - ")"
  newLine()
}


fun AlterProducer<*>.hiveCommentStatement(type: String,
                                          propertiesTerm: String) {
  // Uses the target's name and comment, so the statement reflects the state after the change.
  newCoding {
    +"alter" + type + name(toNameScr()) + "set" + propertiesTerm + "('comment' = ${to.comment?.let { it.hiveSqlString } ?: "''"})"
  }
}
