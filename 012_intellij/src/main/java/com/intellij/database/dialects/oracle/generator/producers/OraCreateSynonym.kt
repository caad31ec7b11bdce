package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.oracle.model.OraSynonym
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * "create [or replace] [public] synonym name for schema.object"; the synonyms of the PUBLIC schema are public.
 */
class OraCreateSynonym(context: ScriptingContext, element: OraSynonym) : CreateProducer<OraSynonym>(context, element) {
  /**
   * No comment statement is produced for synonyms.
   */
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceCreate() {
    // The schema name must be exactly "PUBLIC"; such synonyms are written by the public variant.
    if (element.schema?.name == "PUBLIC") return newCoding(OraCreateSynonymGeneratePublicSynonymClosure(this))
    newCoding {
      +"create" + orReplace() + "synonym" + fqName() + "for"
      +orError(makeSynonymTargetSpec(element)) { "unknown what the synonym ${fqName()} references" }
    }
  }

  /**
   * The referenced object, qualified by its schema when it has one; null when the synonym does not name it.
   */
  fun makeSynonymTargetSpec(synonym: OraSynonym): String? {
    // With no target object name the result is null, and produceCreate reports the synonym as
    // unknown.
    val name = synonym.targetObjectName?.scr ?: return null
    // Both parts are quoted by scr; schema HR and object EMP give "HR.EMP".
    return synonym.targetSchemaName?.let { it.scr + "." + name } ?: name
  }
}
