/*
 * Produces Vertica statements for altering a projection: a rename becomes an alter projection ...
 * rename to statement, and comment changes go through the shared commentStatement helper with the
 * object kind "projection".
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.vertica.model.VertProjection
import com.intellij.database.model.ElementAlteration

class VertAlterProjection(context: ScriptingContext, elements: ElementAlteration<out VertProjection>) : AlterProducer<VertProjection>(context, elements) {
  override fun produceRename() {
    // The old name is fully qualified and the new one is a bare name, e.g. alter projection s.p1
    // rename to p2.
    newCoding {
      +"alter projection" + fqFromName() + "rename to" + name(toNameScr())
    }
  }

  /**
   * Overrides the IfSupported hook rather than produceAlterComment.
   */
  override fun produceAlterCommentIfSupported() {
    commentStatement("projection")
  }
}
