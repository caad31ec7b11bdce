/*
 * Emits a Vertica statement that comments on a constraint, from either a create producer or an
 * alter producer.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.vertica.model.VertConstraint

fun ElementProducer<*>.constraintCommentStatement(constraint: VertConstraint, comment: String?) {
  // The receiver must be a CreateProducer or an AlterProducer, because any other producer type
  // fails this cast.
  val constraintName = if (this is CreateProducer<*>) nameScr() else (this as AlterProducer<*>).toNameScr()

  // The table is named from likeTable's current scope name, and commentStr renders the comment
  // text.
  newCoding {
    +"comment on constraint" + constraintName + "on" + name(constraint.likeTable?.currentScopeName()) + "is" + commentStr(comment)
  }
}
