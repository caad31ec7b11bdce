package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.cassandra.model.CassAggregate

/**
 * "create aggregate name(type, ...) sfunc f stype type [finalfunc f] [initcond value]".
 */
class CassCreateAggregate(context: ScriptingContext, element: CassAggregate) : CassCreateRoutineBase<CassAggregate>(context, element) {
  override fun produceCreate() = newCoding {
    header()
    indenting {
      // orError marks the script as faulty when there is no state function. Finalfunc and initcond
      // are left out when they are null.
      withNewLines {
        +"sfunc" + orError(element.stateFunc?.scr, "missing state function")
        +"stype" + script(element.stateType)
        element.finalFunc?.let { +"finalfunc" + it.scr }
        element.initCond?.let { +"initcond" + it }
      }
    }
  }
}
