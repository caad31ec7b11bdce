/*
 * Builds a T-SQL script that calls a SQL Server routine. Procedures and scalar functions are
 * called with exec into a @result variable, and table functions are called with select * from.
 * generateRoutine splits the routine's arguments into those written in the call and those whose
 * values are shown afterwards. It passes both, with the CallingWay picked from the routine type,
 * to newCoding. CallingWay subclasses write the declare, call and result lines, and
 * VariableDataProducer subclasses write code that displays output parameters and cursors, with
 * Cursors also writing cleanup in close.
 */
package com.intellij.database.dialects.mssql.generator

import com.intellij.database.dialects.base.generator.BaseExecuteGenerator
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.dialects.mssql.model.MsArgument
import com.intellij.database.dialects.mssql.model.MsRoutine
import com.intellij.database.model.DasArgument
import com.intellij.database.model.DataType
import com.intellij.database.model.basic.BasicRoutine
import com.intellij.database.model.properties.MsRoutineType

class MsExecuteGenerator(context: ScriptingContext) : BaseExecuteGenerator(context) {
  override fun generateRoutine(producer: ElementProducer<BasicRoutine>) {
    val routine = producer.element as MsRoutine
    val arguments = routine.arguments
    // RETURN arguments never appear in the call text; only ScalarFunction uses one, to type
    // @result.
    val passingArguments = arguments.filter {
        it.argumentDirection != DasArgument.Direction.RETURN
      }
    // Destinations are the arguments that hold values after the call: outputs via isOut plus
    // RESULT cursors, grouped so cursors and plain values get different display code.
    val destinationArguments = arguments.filter {
      it.argumentDirection.isOut ||
      it.argumentDirection == DasArgument.Direction.RESULT
    }.let(::groupArguments)
    // An OUT, RESULT or INOUT argument named @x becomes "@x output"; any other argument @y stays
    // "@y".
    val passing = passingArguments.map {
      it.name + when (it.argumentDirection) {
        DasArgument.Direction.OUT, DasArgument.Direction.RESULT, DasArgument.Direction.INOUT -> " output"
        else ->  ""
      }
    }
    val callingWay = getCallingWay(routine)
    newCoding(MsExecuteGeneratorGenerateRoutineClosure(this, passingArguments, callingWay, routine, passing, destinationArguments))
  }

  /**
   * RESULT arguments are cursor variables, so they are typed as cursor instead of with their
   * scripted data type.
   */
  internal fun argumentType(argument: MsArgument) =
    if (argument.argumentDirection == DasArgument.Direction.RESULT) "cursor" else
      script(argument.dataType)

  /**
   * Both table-function kinds are queried with select; every type other than the three named falls
   * back to Procedure.
   */
  private fun getCallingWay(routine: MsRoutine): CallingWay = when (routine.routineType) {
    MsRoutineType.SCALAR_FUN -> CallingWay.ScalarFunction(routine)
    MsRoutineType.TAB_FUN,
    MsRoutineType.INLINE_TAB_FUN -> CallingWay.TableFunction(routine)
    else -> CallingWay.Procedure(routine)
  }

  /**
   * Returns at most two producers, cursors first, and skips an empty group, so an empty input
   * gives an empty list; primitives are found by list subtraction, which matches by equality.
   */
  private fun groupArguments(arguments: List<MsArgument>): List<VariableDataProducer> = arguments.filter {
    it.argumentDirection == DasArgument.Direction.RESULT
  }.let { cursors ->
    val primitives = arguments - cursors
    listOfNotNull(cursors.takeIf(Collection<*>::isNotEmpty)?.let(VariableDataProducer::Cursors),
                  primitives.takeIf(Collection<*>::isNotEmpty)?.let(VariableDataProducer::Primitives))
  }

  /**
   * Matches the exact type name, so "nvarchar" gives '' and "int" gives 0, while "INT" or any
   * other name gives null.
   */
  internal fun guessDefault(dataType: DataType) = when (dataType.typeName) {
    "nvarchar", "text", "ntext", "varchar" -> "''"
    "int", "integer" -> "0"
    else -> "null"
  }

  internal interface VariableDataProducer {
    fun produce(generator: MsExecuteGenerator, adapter: NewCodingAdapter)

    fun close(adapter: NewCodingAdapter) {}

    class Cursors(private val arguments: List<MsArgument>) : VariableDataProducer {
      /**
       * Fetches from a cursor only when cursor_status is 0 or more, meaning the cursor is open.
       */
      override fun produce(generator: MsExecuteGenerator, adapter: NewCodingAdapter) {
        with(adapter) {
          for (it in arguments) {
            val name = it.name
            +"if cursor_status('variable', '$name') >= 0"
            +"begin"
            indenting {
              +"fetch $name"
            }
            +"end"
          }
        }
      }

      /**
       * Any cursor reporting -1 or above exists, so it is always deallocated, but it is closed
       * only if above -1, meaning still open. With no cursors the whole block, blank line
       * included, is skipped.
       */
      override fun close(adapter: NewCodingAdapter) {
        with(adapter) {
          if (!arguments.isEmpty()) blankLine()
          for (it in arguments) {
            val name = it.name
            +"if cursor_status('variable', '$name') >= -1"
            +"begin"
            indenting {
              +"if cursor_status('variable', '$name') > -1"
              +"begin"
              indenting {
                +"close $name"
              }
              +"end"
              +"deallocate $name"
            }
            +"end"
          }
        }
      }
    }

    class Primitives(private val arguments: List<MsArgument>) : VariableDataProducer {
      override fun produce(generator: MsExecuteGenerator, adapter: NewCodingAdapter) {
        // An empty list writes nothing instead of a bare "select ".
        if (arguments.isEmpty()) return
        with(adapter) {
          +("select " + arguments.joinToString(transform = MsExecuteGeneratorVariableDataProducerPrimitivesProduceClosure1x1))
        }
      }
    }
  }

  internal abstract class CallingWay(protected val routine: MsRoutine) {
    abstract fun declareResult(generator: MsExecuteGenerator, adapter: NewCodingAdapter)

    abstract fun produceResult(adapter: NewCodingAdapter, prepareCallback: NewCodingAdapter.() -> Unit)

    abstract fun executeRoutine(adapter: NewCodingAdapter, name: String, args: List<String>)

    class Procedure(routine: MsRoutine) : ExecWay(routine) {
      override fun declareResult(generator: MsExecuteGenerator, adapter: NewCodingAdapter) {
        with(adapter) {
          +"declare @result int"
        }
      }
    }

    class ScalarFunction(routine: MsRoutine) : ExecWay(routine) {
      private val returnArgument: MsArgument? = routine.arguments.find(MsExecuteGeneratorCallingWayScalarFunctionReturnArgumentClosure)

      override fun declareResult(generator: MsExecuteGenerator, adapter: NewCodingAdapter) {
        with(adapter) {
          +("declare @result " + (returnArgument?.let { generator.argumentType(it) } ?: "unknown"))
        }
      }
    }

    abstract class ExecWay(routine: MsRoutine) : CallingWay(routine) {
      override fun produceResult(adapter: NewCodingAdapter, prepareCallback: NewCodingAdapter.() -> Unit) {
        with(adapter) {
          prepareCallback()
          +"select @result as result"
        }
      }

      override fun executeRoutine(adapter: NewCodingAdapter, name: String, args: List<String>) {
        with(adapter) {
          +"exec"
          indenting {
            // One argument stays on the exec line, for example "@result = f 5"; otherwise every
            // argument goes on its own line below, and zero arguments write no argument lines at
            // all.
            val singleArgument = args.size == 1
            +("@result = " + name + if (singleArgument) ' ' + args.first() else "")
            if (!singleArgument) {
              appendArguments(args, adapter)
            }
          }
        }
      }
    }

    class TableFunction(routine: MsRoutine) : CallingWay(routine) {
      /**
       * Table functions declare and select nothing extra; their select statement is the result.
       */
      override fun produceResult(adapter: NewCodingAdapter, prepareCallback: NewCodingAdapter.() -> Unit) {}

      override fun declareResult(generator: MsExecuteGenerator, adapter: NewCodingAdapter) {}

      override fun executeRoutine(adapter: NewCodingAdapter, name: String, args: List<String>) {
        // isNoArguments checks the routine's own arguments, RETURN ones included, while
        // isSingleArgument checks the passed list.
        val isNoArguments = routine.arguments.isEmpty()
        val isSingleArgument = args.size == 1
        with(adapter) {
          +("select * from " + name + '(' + (if (isSingleArgument) args.first() else "") + (if (isNoArguments || isSingleArgument) ")" else ""))
          if (!isSingleArgument) {
            appendArguments(args, adapter)
          }
          if (!isNoArguments && !isSingleArgument) {
            +")"
          }
        }
      }
    }
  }

  companion object {
    // Writes each argument on its own indented line, comma-separated
    private fun appendArguments(args: List<String>, adapter: NewCodingAdapter) {
      with(adapter) {
        indenting {
          // Only the last argument goes without a comma: ["a", "b"] writes "a," then "b".
          args.forEachIndexed { idx, p -> +(if (idx == args.size - 1) p else p + ',') }
        }
      }
    }
  }
}
