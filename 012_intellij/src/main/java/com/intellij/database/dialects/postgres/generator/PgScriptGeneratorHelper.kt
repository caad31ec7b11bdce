package com.intellij.database.dialects.postgres.generator

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLikeTrigger

fun AlterProducer<*>.alterParentRename(ptype: String, ctype: String) {
  // The parent's scope name is required; when it is absent, orError emits the "unknown parent"
  // error in its place.
  newCoding {
    +"alter" + ptype + orError(element.parent?.currentScopeName()) { "unknown parent" }
    +"rename" + ctype + name(fromNameScr()) + "to" + name(toNameScr())
  }
}

fun AlterProducer<out PgGPlumBaseLikeTrigger>.alterRenameOnParent(type: String) {
  newCoding {
    +"alter" + type + name(fromNameScr()) + "on" + orError(element.likeTable?.currentScopeName()) { "unknown table name" }
    +"rename to" + name(toNameScr())
  }
}

fun ElementProducer<*>.appendOptions(options: List<String>) {
  // An empty list writes nothing, not even an empty "options ()".
  if (options.isEmpty()) return
  builder.indenting {
    builder.append("options (", autoSpace = false)
  }
  options.forEachIndexed { idx, option ->
    option.split("=").let { keyValue ->
      builder.append(keyValue.first(), autoSpace = false)
      builder.append(" ", autoSpace = false)
      builder.append("\'${keyValue.last()}\'", autoSpace = false)
      if (idx != options.size - 1) builder.append(", ", autoSpace = false)
    }
  }
  builder.append(")")
}

/**
 * Each "key=value" entry renders as key 'value', joined by ", ": ["a=1","b=2"] with wrap gives a
 * newline, then "options (a '1', b '2')". An empty list returns "" with no leading separator.
 */
fun optionsToString(options: List<String>, wrap: Boolean): String {
  if (options.isEmpty()) return ""
  val sb = StringBuilder()
  sb.append(if (wrap)"\n" else " ")
  sb.append("options (")
  options.forEachIndexed { idx, option ->
    option.split("=").let { keyValue ->
      sb.append(keyValue.first())
      sb.append(" ")
      sb.append("\'${keyValue.last()}\'")
      if (idx != options.size - 1) sb.append(", ")
    }
  }
  sb.append(")")
  return sb.toString()
}
