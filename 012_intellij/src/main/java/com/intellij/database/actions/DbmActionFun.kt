/*
 * Helpers for resolving selected objects to database model nodes and for dropping nulls from
 * JBIterable sequences.
 */
package com.intellij.database.actions

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.util.Condition
import com.intellij.util.containers.JBIterable

// Follows models, data sources, delegates and data providers until an object of type T is reached.
internal inline fun <reified T> Any.originOfType(): T? {
  var d: Any? = this
  while (true) {
    // An object already of type T is returned first; otherwise the first matching branch picks the
    // next hop, and anything unmatched yields null.
    when (d) {
      is T -> return d
      is BasicModel -> d = d.root
      is DbDataSource -> d = d.delegate
      is LocalDataSource -> d = d.model
      is DbElement -> d = d.delegate
      is DataProvider -> d = d.getData(CommonDataKeys.PSI_ELEMENT.name)
      else -> return null
    }
  }
}

/**
 * The cast only changes the static type of the sequence, whose nulls have already been filtered
 * out.
 */
@Suppress("UNCHECKED_CAST")
internal inline fun <T> JBIterable<T?>.filterNotNull(): JBIterable<T> =
  filter(Condition.NOT_NULL) as JBIterable<T>
