/*
 * Produces Vertica user alterations. A rename emits "alter user <old qualified name> rename to
 * <new name>". The capability overrides tell the generator which user changes it may script at
 * all.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.supportedSince
import com.intellij.database.dialects.vertica.model.VertUser
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities
import com.intellij.database.util.Version

class VertAlterUser(context: ScriptingContext, elements: ElementAlteration<out VertUser>) : AlterProducer<VertUser>(context, elements) {
  override fun produceRename() {
    newCoding { +"alter user" + fqFromName() + "rename to" + name(toNameScr()) }
  }

  /**
   * Rename counts as supported only from Version 7.2 onward, so older targets do not get this
   * statement offered.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = supportedSince(Version.of(7, 2))

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
