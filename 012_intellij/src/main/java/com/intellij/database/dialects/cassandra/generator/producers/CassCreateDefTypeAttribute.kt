package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.cassandra.model.CassDefTypeAttribute
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * An attribute added to an existing type: "alter type name add attribute type".
 */
class CassCreateDefTypeAttribute(context: ScriptingContext, element: CassDefTypeAttribute) : CreateProducer<CassDefTypeAttribute>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * The alter type line comes first, then the add line indented. A null defType goes to orError
   * instead of a name.
   */
  override fun produceCreate() = newCoding {
    alterType(element.defType)
    indenting {
      +"add" + name(nameScr()) + script(element.dataType)
    }
  }
}
