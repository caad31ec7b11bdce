/*
 * Produces Postgres scripts for a type check definition, taking all behavior from the shared
 * Postgres and Greenplum base producer except whether comments can be scripted.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.supportedSince
import com.intellij.database.dialects.postgres.model.PgDefTypeCheck
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateDefTypeCheck
import com.intellij.database.script.generator.ScriptingCapabilities

internal class PgCreateDefTypeCheck(context: ScriptingContext, element: PgDefTypeCheck) : PgGPlumBaseCreateDefTypeCheck<PgDefTypeCheck>(context, element) {
  /**
   * Comment support is tied to VER_9_5 through supportedSince, so whether comments are offered
   * depends on the target server version.
   */
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = supportedSince(VER_9_5)
}
