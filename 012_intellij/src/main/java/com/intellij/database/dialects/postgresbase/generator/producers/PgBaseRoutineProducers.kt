/*
 * Helpers shared by Postgres-family routine scripts: they map a routine kind to its keyword,
 * render argument lists with direction, name, type and default as requested, and emit comment-on
 * statements.
 */
package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.postgresbase.generator.getDirStr
import com.intellij.database.dialects.postgresbase.model.PgBaseArgument
import com.intellij.database.dialects.postgresbase.model.PgBaseRoutine
import com.intellij.database.model.DasRoutine
import com.intellij.database.script.generator.phrase

/**
 * NONE becomes "function"; any other kind uses its enum name in lowercase.
 */
fun routineKind(routine: PgBaseRoutine) = when (routine.routineKind) {
  DasRoutine.Kind.NONE -> "function"
  else -> routine.routineKind.name.lowercase()
}


/**
 * Puts the direction string before the scripted type when getDirStr returns non-null, and
 * otherwise returns the type alone.
 */
internal infix fun DropProducer<*>.argDesc(arg: PgBaseArgument): String {
  val type = script(arg.dataType)

  val name = arg.getDirStr()
  return name?.let { "$it $type" } ?: type
}

fun ElementProducer<out PgBaseRoutine>.commentRoutineStatement(routineKind: String, fqName: String, arguments: Iterable<PgBaseArgument>, comment: String?) {
  newCoding {
    +"comment on $routineKind" + fqName - "(" - mapToDefinitions(arguments, false, false).joinToString(
      ) - ")" + "is" + commentStr(comment)
  }
}

/**
 * Uses the routine's stored argumentsDefinition when present, and rebuilds it from the arguments,
 * with names and defaults, only when that is null.
 */
fun ElementProducer<*>.argumentsDefinitionSafe(routine: PgBaseRoutine): String {
  return routine.argumentsDefinition ?: mapToDefinitions(
    routine.arguments, true, true).joinToString()
}

fun <T : PgBaseArgument> ElementProducer<*>.mapToDefinitions(
  args: Iterable<T>,
  withName: Boolean,
  withDefault: Boolean,
): Sequence<String?> {
  return args.asSequence().filter { !it.argumentDirection.isReturnOrResult }.map { phrase(it.getDirStr(), if (withName) quote(it) else null, script(it.dataType), if (withDefault) it.defaultExpression?.let { ex -> "default $ex" } else null) }
}

/**
 * Picks a dollar-quote tag not found in the body: $$ first, then $fun$, then $function$. If all
 * three occur, $function$ is still returned.
 */
internal fun thinkOutFunDelimiter(str: CharSequence): String {
  var res = "\$\$"
  if (res in str) res = "\$fun\$"
  if (res in str) res = "\$function\$"
  return res
}
