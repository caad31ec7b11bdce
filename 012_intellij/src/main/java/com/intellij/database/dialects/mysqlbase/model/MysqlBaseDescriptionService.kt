/*
 * Builds the one-line description of MySQL-family model elements by extending the base service's
 * descriptions with dialect attributes. content dispatches on the element class and falls back to
 * the base for all other elements, while the routine, trigger and view overrides append a definer
 * when one is set. Each helper appends " key value" fragments in a fixed order and skips null
 * values.
 */
package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.Dbms
import com.intellij.database.model.DescriptionService
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicRoutine
import com.intellij.database.model.basic.BasicTrigger
import com.intellij.database.model.basic.BasicView

class MysqlBaseDescriptionService : DescriptionService() {

  override fun content(e: BasicElement, context: Context): String = when (e) {
    is MysqlBaseSchema -> describeMysqlSchema(e)
    is MysqlBaseEvent -> describeMysqlEvent(e, context.getWithSurrogates());
    is MysqlBaseIndex -> describeMysqlIndex(e);
    is MysqlBaseTable -> describeMysqlTable(e);
    is MysqlBaseTableColumn -> describeMysqlTableColumn(e);
    else -> super.content(e, context);
  }
  
  /**
   * Fragments follow a fixed order; interval, starts and ends are wrapped in backticks, and
   * last_exec appears only when surrogates are enabled. For example, definer u, interval '5'
   * MINUTE and preserve give: event definer u interval `'5' MINUTE` preserve.
   */
  private fun describeMysqlEvent(e: MysqlBaseEvent, withSurrogates: Boolean): String {
    var res = "event";
    if (e.definer != null) res += " definer " + e.definer
    if (e.interval != null) res += " interval `" + e.interval + '`'
    if (e.starts != null) res += " starts `" + e.starts + '`'
    if (e.ends != null) res += " ends `" + e.ends + '`'
    if (e.status != null) res += " status " + e.status
    if (e.isPreserve) res += " preserve";
    if (e.lastExecuted != null && withSurrogates) res += " last_exec " + e.lastExecuted
    return res;
  }
  
  /**
   * An engine equal to the dialect's baseline, compared ignoring case, is left out: MemSQL for
   * MEMSQL and InnoDB otherwise. A schema without a root gets only the base description.
   */
  private fun describeMysqlSchema(s: MysqlBaseSchema): String {
    var res = describeBasicElement(s)
    val root = s.root
    if (root != null) {
      val def = if (root.dbms == Dbms.MEMSQL) "MemSQL" else "InnoDB"
      val engine = root.defaultEngine?.takeIf { !it.equals(def, ignoreCase = true) }
      if (engine != null) res += " engine $engine"
      val tmpEngine = root.defaultTmpEngine?.takeIf { !it.equals(def, ignoreCase = true) }
      if (tmpEngine != null) res += " tmpEngine $tmpEngine"
    }
    return res
  }
  
  private fun describeMysqlTable(t: MysqlBaseTable): String {
    var res = describeTable(t)
    if (t.engine != null) res += " engine " + t.engine
    if (t.collation != null) res += " collate " + t.collation
    return res
  }
  
  private fun describeMysqlIndex(t: MysqlBaseIndex): String {
    var res = describeIndex(t)
    if (t.type != null) res += " type " + t.type
    return res
  }

  private fun describeMysqlTableColumn(c: MysqlBaseTableColumn): String {
    var res = describeTableOrViewColumn(c)
    if (c.onUpdate != null) res += " on update " + c.onUpdate
    if (c.collation != null) res += " collate " + c.collation
    return res
  }
  
  override fun describeRoutine(r: BasicRoutine): String {
    var res = super.describeRoutine(r);
    if (r is MysqlBaseRoutine && r.definer != null) res += " definer " + r.definer
    return res;
  }
  
  override fun describeTrigger(trig: BasicTrigger): String {
    var res = super.describeTrigger(trig)
    if (trig is MysqlBaseTrigger && trig.definer != null) res += " definer " + trig.definer
    return res;
  }
  
  override fun describeView(view: BasicView): String {
    var res = super.describeView(view)
    if (view is MysqlBaseView && view.definer != null) res += " definer " + view.definer
    return res;
  }
}
