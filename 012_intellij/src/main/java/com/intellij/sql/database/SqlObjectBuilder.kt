package com.intellij.sql.database

import com.intellij.database.model.DasObject
import com.intellij.sql.psi.SqlElement

/**
 * Fills a model element from what describes it: a statement of its source (or another model element).
 */
interface SqlObjectBuilder {
  /**
   * Fills only what the source tells beyond what the catalog already gave.
   */
  fun partialBuild(obj: DasObject, source: DasObject)

  /**
   * The source is read as a model object; SqlModelBuilder passes the defining statement here
   * because it is both an SQL element and a model object.
   */
  fun build(obj: DasObject, source: DasObject)

  /**
   * Fills what a statement tells about the element (an ALTER giving its owner, a COMMENT giving its comment, ...).
   */
  fun build(obj: DasObject, source: SqlElement)

  /**
   * Completes the element once its whole model is there (a foreign key's referenced columns, ...).
   */
  fun finalize(obj: DasObject)
}
