/*
 * Generates the Vertica script that drops a user, using the shared drop-producer machinery.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.vertica.model.VertUser

class VertDropUser(context: ScriptingContext, element: VertUser) : DropProducer<VertUser>(context, element) {

  override fun produceDrop() {
    // The clause returned by cascade() follows the qualified user name.
    newCoding { +"drop user" + fqName() + cascade() }
  }
}
