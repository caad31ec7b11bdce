/*
 * Generates Vertica's create user statement from a user element: the qualified name followed by an
 * indented block of optional account settings, each emitted only when set, while comments on users
 * are reported as unsupported.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.vertica.model.VertUser

internal class VertCreateUser(context : ScriptingContext, element : VertUser) : CreateProducer<VertUser>(context, element) {
  override fun produceCreate() {
    newCoding {
      + "create user" + fqName()
      indenting {
        withNewLines(true) {
          if (element.isLocked) {
            + "account lock"
          }
          // Caps are rendered with sqlString, profile and resource pool are written as quoted
          // names, and the search path is written as given.
          element.memoryCap?.let { + "memorycap" + it.sqlString }
          element.profile?.let { + "profile" + quote(it, true) }
          element.resourcePool?.let { + "resource pool" + quote(it, true) }
          element.runtimeCap?.let { + "runtimecap" + it.sqlString }
          element.tempSpaceCap?.let { + "tempspacecap" + it.sqlString }
          element.searchPath?.let { + "search_path" + it }
        }
      }
    }
  }

  override fun canComment() = UNSUPPORTED
}
