package com.intellij.database.dialects.redshift.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.ifExists
import com.intellij.database.dialects.redshift.model.RsUser
import com.intellij.database.model.ElementAlteration

/**
 * "create user u password disable [createdb] [createuser] [connection limit n (0: none)] [valid until '...']": the model holds
 * no password, so the user is created with password logins disabled; a superuser is one made with "createuser".
 */
class RsCreateUser(context: ScriptingContext, element: RsUser) : CreateProducer<RsUser>(context, element) {
  override fun canComment() = UNSUPPORTED

  override fun produceCreate() {
    newCoding {
      +"create user" + nameScr() + "password disable"
      if (element.isCreateDb) +"createdb"
      // The superuser flag maps to createuser.
      if (element.isSuperUser) +"createuser"
      // A limit of zero or below writes no connection limit clause.
      if (element.connectionLimit > 0) +"connection limit ${element.connectionLimit}"
      // valid until is written as a string literal, and only when it is set.
      element.validUntil?.let { +"valid until" + it.getSqlString() }
    }
  }
}

/**
 * "alter user a rename to b".
 */
class RsAlterUser(context: ScriptingContext, elements: ElementAlteration<out RsUser>) : AlterProducer<RsUser>(context, elements) {
  override fun canRename() = SUPPORTED
  override fun canAlterComment() = UNSUPPORTED

  override fun produceRename() {
    newCoding { +"alter user" + fqFromName() + "rename to" + name(toNameScr()) }
  }
}

class RsDropUser(context: ScriptingContext, element: RsUser) : DropProducer<RsUser>(context, element) {
  override fun produceDrop() = newCoding {
    +"drop user" + ifExists() + fqName()
  }
}
