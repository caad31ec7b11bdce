package com.intellij.database.dialects.exasol.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.ifExists
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.exasol.generator.simpleRename
import com.intellij.database.dialects.exasol.model.ExaConnection
import com.intellij.database.dialects.exasol.model.ExaRole
import com.intellij.database.dialects.exasol.model.ExaUser
import com.intellij.database.model.ElementAlteration

/**
 * "create user u identified by "password"" (an error where the model holds no password).
 */
class ExaCreateUser(context: ScriptingContext, element: ExaUser) : CreateProducer<ExaUser>(context, element) {
  override fun produceCreate() {
    // The password goes in double quotes, and each embedded double quote is doubled. For example,
    // a"b becomes "a""b". With no password, orError puts a "missing password" error in the script
    // instead.
    newCoding {
      +"create user" + nameScr() + "identified by" + orError(element.password?.let { "\"" + it.replace("\"", "\"\"") + "\"" }, "missing password")
    }
  }
}

class ExaAlterUser(context: ScriptingContext, elements: ElementAlteration<out ExaUser>) : AlterProducer<ExaUser>(context, elements) {
  /**
   * Only renaming is enabled here, and it is emitted through simpleRename with the "user" keyword.
   */
  override fun canRename() = SUPPORTED

  override fun produceRename() = simpleRename("user")
}

class ExaDropUser(context: ScriptingContext, element: ExaUser) : DropProducer<ExaUser>(context, element) {
  /**
   * Create names the user with nameScr, while drop uses fqName.
   */
  override fun produceDrop() = newCoding {
    +"drop user" + ifExists() + fqName()
  }
}

class ExaCreateRole(context: ScriptingContext, element: ExaRole) : CreateProducer<ExaRole>(context, element) {
  override fun produceCreate() {
    newCoding { +"create role" + nameScr() }
  }
}

class ExaAlterRole(context: ScriptingContext, elements: ElementAlteration<out ExaRole>) : AlterProducer<ExaRole>(context, elements) {
  override fun canRename() = SUPPORTED

  override fun produceRename() = simpleRename("role")
}

class ExaDropRole(context: ScriptingContext, element: ExaRole) : DropProducer<ExaRole>(context, element) {
  override fun produceDrop() = newCoding {
    +"drop role" + ifExists() + fqName()
  }
}

/**
 * "create [or replace] connection c to 'address' [user 'u' [identified by 'password']]".
 */
class ExaCreateConnection(context: ScriptingContext, element: ExaConnection) : CreateProducer<ExaConnection>(context, element) {
  override fun produceCreate() {
    // Without a connection string, the "to" clause gets a "missing connection string" error.
    newCoding {
      +"create" + orReplace() + "connection" + nameScr() + "to" + orError(element.connectionString?.getSqlString(), "missing connection string")
      // The user clause appears only when a user is set. Values here go through getSqlString,
      // unlike the double quoting used for user passwords.
      element.user?.let {
        +"user" + it.getSqlString()
        // The password clause is nested under the user. A password with no user is never emitted.
        element.password?.let { p -> +"identified by" + p.getSqlString() }
      }
    }
  }
}

class ExaAlterConnection(context: ScriptingContext, elements: ElementAlteration<out ExaConnection>) : AlterProducer<ExaConnection>(context, elements) {
  override fun canRename() = SUPPORTED
  /**
   * Comment changes are marked unsupported for connections, while rename is supported.
   */
  override fun canAlterComment() = UNSUPPORTED

  override fun produceRename() = simpleRename("connection")
}

class ExaDropConnection(context: ScriptingContext, element: ExaConnection) : DropProducer<ExaConnection>(context, element) {
  override fun produceDrop() = newCoding {
    +"drop connection" + ifExists() + fqName()
  }
}
