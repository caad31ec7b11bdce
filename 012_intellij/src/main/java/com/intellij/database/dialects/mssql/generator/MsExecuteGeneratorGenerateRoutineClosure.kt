/*
 * Builds the T-SQL batch that calls a routine, wrapped in "begin" and "end" with indented
 * contents. It first declares one variable per passed argument and gives input arguments a guessed
 * default, either inside the declaration or with later "set" statements depending on the server
 * version, and lets the calling way declare its result. After the
 * MsExecuteGeneratorGenerateRoutineSpecialInlinedWithNewLinesLambda1x2 part, every producer emits
 * its code, then every producer is closed, and last the calling way writes out the result.
 */
package com.intellij.database.dialects.mssql.generator

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.mssql.model.MsArgument
import com.intellij.database.dialects.mssql.model.MsRoutine
import com.intellij.database.model.DasArgument

internal class MsExecuteGeneratorGenerateRoutineClosure(
  val generator: MsExecuteGenerator, val passingArguments: List<MsArgument>,
  val callingWay: MsExecuteGenerator.CallingWay,
  val routine: MsRoutine,
  val passing: List<*>,
  val producers: List<MsExecuteGenerator.VariableDataProducer>,
) : (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(adapter: ScriptingContext.NewCodingAdapter) {
    with(adapter) {
      withNewLines(true) {
        +"begin"
        indenting {
          +{
            // SQL Server 2008 (version 10) allows initializing a variable in its declaration
            val atLeast2008 = generator.context.task.version.isOrGreater(10)
            for (argument in passingArguments) {
              // On newer servers, OUT and RESULT arguments are declared bare and all others get "
              // = <default>", e.g. "declare @a int = 0". On older servers the suffix is always
              // empty.
              val initialization = if (atLeast2008) when (argument.argumentDirection) {
                DasArgument.Direction.RESULT, DasArgument.Direction.OUT -> ""
                else -> " = ${generator.guessDefault(argument.dataType)}"
              } else ""
              +"declare ${argument.name} ${generator.argumentType(argument)}$initialization"
            }
            // Older servers cannot initialize in "declare", so only input arguments are assigned
            // afterwards with "set". Outputs stay unassigned.
            if (!atLeast2008) {
              for (argument in passingArguments.filter { it.argumentDirection.isIn }) {
                +"set ${argument.name} = ${generator.guessDefault(argument.dataType)}"
              }
            }

            callingWay.declareResult(generator, adapter)
          }
          +MsExecuteGeneratorGenerateRoutineSpecialInlinedWithNewLinesLambda1x2(this@MsExecuteGeneratorGenerateRoutineClosure, adapter)
          +{
            val haveProducers = producers.isNotEmpty()
            // The blank line appears only when some producer will write code. The same flag is
            // passed on to the result step.
            if (haveProducers) blankLine()
            for (it in producers) {
              it.produce(generator, adapter)
            }
            // Closing runs as a separate pass, so every producer has finished producing before any
            // is closed.
            for (producer in producers) {
              producer.close(adapter)
            }

            callingWay.produceResult(adapter, MsExecuteGeneratorGenerateRoutineSpecialInlinedWithNewLinesLambda1x3x1(haveProducers))
          }
        }
        +"end"
      }
    }
  }
}
