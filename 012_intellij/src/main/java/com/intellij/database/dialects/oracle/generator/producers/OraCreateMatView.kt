package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.oracle.model.OraMatView
import com.intellij.database.model.properties.OraMatViewRefreshMethod
import com.intellij.database.model.properties.OraMatViewRefreshMode

class OraCreateMatView(context: ScriptingContext, element: OraMatView) : CreateView<OraMatView>(context, element) {
  override fun produceCreate() = newCoding(OraCreateMatViewProduceCreateClosure(this))

  /**
   * Written as "comment on materialized view", not as a table comment.
   */
  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("materialized view", comment)
}

/**
 * "refresh fast|complete|force [on demand|on commit]", or "never refresh".
 */
val OraMatView.refreshSpecification: String
  get() {
    val method = when (refreshMethod) {
      // Returns at once, because "never refresh" takes no mode.
      OraMatViewRefreshMethod.REFRESH_NEVER -> return "never refresh"
      OraMatViewRefreshMethod.REFRESH_FAST -> "refresh fast"
      OraMatViewRefreshMethod.REFRESH_COMPLETE -> "refresh complete"
      OraMatViewRefreshMethod.REFRESH_FORCE -> "refresh force"
    }
    return when (refreshMode) {
      OraMatViewRefreshMode.REFRESH_ON_DEMAND -> "$method on demand"
      OraMatViewRefreshMode.REFRESH_ON_COMMIT -> "$method on commit"
      // Without a mode only the method is written, e.g. "refresh fast".
      OraMatViewRefreshMode.REFRESH_NEVER -> method
    }
  }
