package com.intellij.database.dialects.clickhouse.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.DropView
import com.intellij.database.dialects.base.generator.producers.equalOrMissingProcessed
import com.intellij.database.dialects.base.generator.producers.trimQuery
import com.intellij.database.dialects.clickhouse.model.CHouseMatView
import com.intellij.database.dialects.clickhouse.model.CHouseMatViewColumn
import com.intellij.database.dialects.clickhouse.model.CHouseView
import com.intellij.database.dialects.clickhouse.model.CHouseViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicView

/**
 * Whether the queries of the two views' sources are the same (or one is missing): the stored source is the whole
 * create statement, so only its query is compared.
 */
fun AlterView<out BasicView>.equalOrMissingQuery(): Boolean =
  equalOrMissingProcessed(element.sourceText?.content?.text, to.sourceText?.content?.text, ::trimQuery)

/**
 * A view is created from its stored source; ClickHouse has no comments on views.
 */
class CHouseCreateView(context: ScriptingContext, element: CHouseView) : CreateView<CHouseView>(context, element) {
  // The view is created from its stored source by the base producer; only the comment step is
  // turned off.
  override fun canComment() = UNSUPPORTED
}

/**
 * A materialized view goes through the same create producer as a plain view, also without
 * comments.
 */
class CHouseCreateMatView(context: ScriptingContext, element: CHouseMatView) : CreateView<CHouseMatView>(context, element) {
  override fun canComment() = UNSUPPORTED
}

/**
 * Altered like a view.
 */
class CHouseAlterMatView(context: ScriptingContext, elements: ElementAlteration<out CHouseMatView>) : CHouseAlterViewBase<CHouseMatView>(context, elements)

/**
 * Both view kinds are dropped through the plain view drop producer.
 */
class CHouseDropView(context: ScriptingContext, element: CHouseView) : DropView<CHouseView>(context, element)

class CHouseDropMatView(context: ScriptingContext, element: CHouseMatView) : DropView<CHouseMatView>(context, element)

/**
 * The columns of a view come with its query.
 */
class CHouseCreateViewColumn(context: ScriptingContext, element: CHouseViewColumn) : CreateLikeColumn<CHouseViewColumn>(context, element) {
  /**
   * The column comes with its view's query, and only the comment is marked unsupported.
   */
  override fun canComment() = UNSUPPORTED
}

class CHouseCreateMatViewColumn(context: ScriptingContext, element: CHouseMatViewColumn) : CreateLikeColumn<CHouseMatViewColumn>(context, element) {
  override fun canComment() = UNSUPPORTED
}

class CHouseAlterViewColumn(context: ScriptingContext, elements: ElementAlteration<out CHouseViewColumn>) :
  AlterViewColumn<CHouseViewColumn>(context, elements) {
  /**
   * A view column's name and comment follow the view's query, so neither can be altered on the
   * column alone.
   */
  override fun canRename() = UNSUPPORTED
  override fun canAlterComment() = UNSUPPORTED
}

class CHouseAlterMatViewColumn(context: ScriptingContext, elements: ElementAlteration<out CHouseMatViewColumn>) :
  AlterViewColumn<CHouseMatViewColumn>(context, elements) {
  /**
   * Same limits as a plain view column: no rename and no comment change.
   */
  override fun canRename() = UNSUPPORTED
  override fun canAlterComment() = UNSUPPORTED
}
