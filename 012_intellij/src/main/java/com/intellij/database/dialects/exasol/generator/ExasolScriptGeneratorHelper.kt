/*
 * Extension helpers that let alter producers emit rename statements, either through ALTER TABLE on
 * the owning table or as a standalone rename of the object's qualified name.
 */
package com.intellij.database.dialects.exasol.generator

import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.model.DasTableChild
import com.intellij.database.model.basic.BasicConstraint
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.model.basic.BasicLikeTable

fun <T> AlterProducer<T>.alterTableRename(type: String) where T : BasicElement, T : DasTableChild {
  newCoding {
    // A column yields its table; anything else is cast to BasicConstraint, so other element kinds
    // throw ClassCastException.
    val table: BasicLikeTable? = when (element) {
      is BasicLikeColumn -> (element as BasicLikeColumn).likeTable
      else -> (element as BasicConstraint).likeTable
    }
    alterTable(table, null)
    +"rename" + type + name(fromNameScr()) + "to" + name(toNameScr())
  }
}

fun <T : BasicElement> AlterProducer<T>.simpleRename(type: String) {
  newCoding {
    +"rename" + type + fqFromName() + "to" + name(toNameScr())
  }
}
