/*
 * Creates Vertica projections through the source-aware base producer. Any comment is written with
 * commentStatement and the "projection" object kind. The exists flag is ignored, so the call does
 * not depend on whether the projection already exists.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateSourceAware
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.vertica.model.VertProjection

class VertCreateProjection(context: ScriptingContext, element: VertProjection) : CreateSourceAware<VertProjection>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) {
    commentStatement("projection", comment)
  }
}
