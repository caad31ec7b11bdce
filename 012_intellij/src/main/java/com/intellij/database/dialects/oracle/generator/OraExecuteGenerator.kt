/*
 * Builds an Oracle PL/SQL anonymous block that runs a standalone or package routine. A package is
 * not run as one unit: each of its routines is prepared separately against the same root.
 * generateRoutine writes the block in a fixed order: a declare section with one local variable per
 * argument, then begin, then the call with named arguments, then output statements for the
 * argument groups that OracleRoutineArgumentsAnalyzer finds, then end. How outputs appear depends
 * on the CALL option. AsResultSets turns them into bind placeholders, and DbmsOutput prints them
 * with dbms_output.put_line.
 */
package com.intellij.database.dialects.oracle.generator

import com.intellij.database.dialects.base.generator.BaseExecuteGenerator
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.dialects.oracle.model.OraArgument
import com.intellij.database.dialects.oracle.model.OraPackage
import com.intellij.database.dialects.oracle.model.OraPackageRoutine
import com.intellij.database.dialects.oracle.model.OraRoutine
import com.intellij.database.dialects.oracle.model.OraSingleRoutine
import com.intellij.database.model.DasArgument
import com.intellij.database.model.DataType
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicRoutine
import com.intellij.database.script.generator.ScriptingOptionStatic

class OraExecuteGenerator(context: ScriptingContext) : BaseExecuteGenerator(context) {
  /**
   * Packages take their own path. Every other element falls back to the base generator's handling.
   */
  override fun makeExecuteOperation(element: BasicElement, root: Operation): Operation? {
    return if (element is OraPackage) makeExecutePackage(element, root) else super.makeExecuteOperation(element, root)
  }

  /**
   * Returns null, so the package itself yields no operation. Its routines are handed to
   * prepareElement with the same root instead.
   */
  private fun makeExecutePackage(element: OraPackage, root: Operation): Operation? {
    element.routines.forEach { prepareElement(it, root) }
    return null
  }

  override fun generateRoutine(producer: ElementProducer<BasicRoutine>) {
    val routine = producer.element as OraRoutine
    // A standalone routine is called by its scope name, and a package routine as package.routine,
    // for example pkg.calc. Any other OraRoutine subtype returns here and emits nothing. The
    // package routine must have its package set, because of the non-null assertion.
    val callName = when (routine) {
      is OraSingleRoutine -> routine.currentScopeName()
      is OraPackageRoutine -> "${routine.`package`!!.currentScopeName()}.${quote(routine)}"
      else -> return
    }
    val arguments = routine.arguments.toList()
    val n = arguments.size

    // The analyzer sorts the routine's arguments into groups. The primitive packs also depend on
    // the server version in the task.
    val analyzer = OracleRoutineArgumentsAnalyzer(routine)
    val ret = analyzer.returnArgument
    val cursors = analyzer.cursorArguments
    val associative = analyzer.associativeArrayArguments
    val sqlArrays = analyzer.sqlTypeArrayArguments
    val plArrays = analyzer.plTypeArrayArguments
    val sqlTables = analyzer.sqlTypeNestedTableArguments
    val plTables = analyzer.plTypeNestedTableArguments
    val primitives = analyzer.getPrimitives(context.task.version)

    // The CALL option picks the output strategy for the whole block.
    val way = if (context.options.get(ScriptingOptionStatic.CALL))
      AsResultSets(this)
    else
      DbmsOutput(this)

    newCoding { adapter -> with(adapter) {
      withNewLines(true) {
        // The declare keyword is only written when the routine has arguments; otherwise the block
        // starts at begin.
        if (!arguments.isNullOrEmpty()) {
          +"declare"
          indenting {
            for (a in arguments) {
              val dir = a.argumentDirection
              val dt = a.dataType
              val specification = dataType(a)
              // IN and INOUT variables get a guessed initial value so the call has something to
              // pass. OUT and RETURN variables are declared without one. Any other direction gives
              // null for s.
              val s: String? = when (dir) {
                DasArgument.Direction.IN, DasArgument.Direction.INOUT -> {
                  val defaultValue = guessDefaultValue(dt)
                  "${argumentName(a)} $specification := $defaultValue;"
                }
                DasArgument.Direction.OUT, DasArgument.Direction.RETURN -> "${argumentName(a)} $specification;"
                else -> null
              }
              +s
            }
          }
        }
        +"begin"
      }
      // Arguments are passed in named notation as name => name, reusing the declared variable of
      // the same name. RETURN is left out because its value arrives through result :=.
      val passing = ArrayList<String>(n)
      for (a in arguments) {
        when (a.argumentDirection) {
          DasArgument.Direction.IN, DasArgument.Direction.INOUT, DasArgument.Direction.OUT -> passing.add("${argumentName(a)} => ${argumentName(a)}")
          else -> {}
        }
      }
      // For a function, "result :=" is written on its own line just before the call, so the call's
      // value lands in the result variable.
      val retClause = if (ret != null) "result :=" else null
      indenting {
        +retClause
        // With no arguments the call is written bare. One argument stays inline. With two, for
        // example a and b, the lines are "calc(", "a => a,", "b => b" and ");", with a comma on
        // every line but the last.
        if (passing.size == 0) {
          +"$callName;"
        }
        else if (passing.size == 1) {
          +"$callName(${passing.first()});"
        }
        else {
          +"$callName("
          withNewLines(true) {
            indenting {
              for ((index, p) in passing.withIndex()) {
                +if (index + 1 < passing.size) "$p," else p
              }
            }
            +");"
          }
        }
        // The groups are emitted in this order after the call: PL arrays, PL tables, associative
        // arrays, cursors, SQL arrays, SQL tables, primitives.
        withNewLines(true) {
          way.producePlArrays(this, plArrays)
          way.producePlTables(this, plTables)
          way.produceAssociativeArrays(this, associative)
          way.produceCursors(this, cursors)
          way.produceSqlArrays(this, sqlArrays)
          way.produceSqlTables(this, sqlTables)
          way.producePrimitives(this, primitives)
        }
      }
      withNewLines(true) {
        +"end;"
      }
    } }
  }

  /**
   * A RETURN argument is always called result, matching the clause written before the call. If
   * quoting gives null, the name falls back to "???".
   */
  private fun argumentName(argument: OraArgument): String {
    return if (argument.argumentDirection == DasArgument.Direction.RETURN) "result" else quote(argument) ?: "???"
  }

  /**
   * A ref cursor becomes sys_refcursor. Unsized string types get an explicit length, so varchar2
   * becomes varchar2(4000) and char becomes char(50). Everything else is scripted as is.
   */
  private fun dataType(argument: OraArgument): String {
    val type = argument.dataType
    return if (type.typeName.equals("ref cursor", true)) {
      "sys_refcursor"
    }
    else if (mustSpecifyPrecision(type))
      OraScriptGeneratorHelper.optionsDependentSpecification(type, context.options, "${type.typeName}(${type.typeName.precision()})")
    else
      script(type)
  }

  /**
   * The length is 50 for char and nchar, and 4000 for every other type name.
   */
  private fun String.precision(): Int {
    return when {
      arrayOf("char", "nchar").any { it.equals(this, ignoreCase = true) } -> 50
      else -> 4000
    }
  }

  /**
   * Only plain built-in string types need a length: not custom, not qualified by a schema or
   * package, with a negative size, and no enum values, vague argument or suffix.
   */
  private fun mustSpecifyPrecision(type: DataType): Boolean {
    if (arrayOf("varchar", "char", "varchar2", "nchar", "nvarchar2").any { it.equals(type.typeName, ignoreCase = true) }) {
      return !type.custom && type.schemaName == null && type.packageName == null && type.size < 0 && type.enumValues == null && type.vagueArg == null && type.suffix == null
    }
    return false
  }

  /**
   * Matching is by case-insensitive prefix, so varchar2 matches varchar and nvarchar2 matches
   * nvarchar. A number with scale 2 gets 0.0, a number with scale 0 gets 0, and a date gets
   * sysdate. Unknown types get null.
   */
  private fun guessDefaultValue(dt: DataType): String {
    val typeName = dt.typeName
    return when {
      typeName.startsWith("binary_integer", ignoreCase = true) -> "0"
      typeName.startsWith("number", ignoreCase = true) -> if (dt.scale > 0) "0.0" else "0"
      typeName.startsWith("float", ignoreCase = true) -> "0.0"
      typeName.startsWith("char", ignoreCase = true) -> "''"
      typeName.startsWith("varchar", ignoreCase = true) -> "''"
      typeName.startsWith("nchar", ignoreCase = true) -> "''"
      typeName.startsWith("nvarchar", ignoreCase = true) -> "''"
      typeName.startsWith("date", ignoreCase = true) -> "sysdate"
      else -> "null"
    }
  }

  /**
   * One method per argument group. generateRoutine calls them in a fixed order inside the block's
   * body.
   */
  private interface DataProducingWay {
    fun producePrimitives(adapter: NewCodingAdapter, primitives: List<OracleRoutineArgumentsAnalyzer.PrimitivesPack>)
    fun produceCursors(adapter: NewCodingAdapter, cursors: List<OraArgument>)
    fun produceSqlArrays(adapter: NewCodingAdapter, arrays: List<OraArgument>)
    fun producePlArrays(adapter: NewCodingAdapter, arrays: List<OraArgument>)
    fun produceSqlTables(adapter: NewCodingAdapter, arrays: List<OraArgument>)
    fun producePlTables(adapter: NewCodingAdapter, arrays: List<OraArgument>)
    fun produceAssociativeArrays(adapter: NewCodingAdapter, associative: List<OraArgument>)
  }

  /**
   * Each output becomes a "?" placeholder, either opened as a cursor over a select or assigned a
   * cursor directly.
   */
  private class AsResultSets(private val generator: OraExecuteGenerator) : DataProducingWay {
    override fun producePrimitives(adapter: NewCodingAdapter, primitives: List<OracleRoutineArgumentsAnalyzer.PrimitivesPack>) {
      // Each pack gives one select from dual that lists its arguments as aliases of themselves. A
      // pack that is not enabled is written as a comment.
      if (primitives.isEmpty()) return
      adapter.apply {
        for (pack in primitives) {
          +"${if (pack.enabled) "" else "-- "}open ? for select " + pack.arguments.joinToString(transform = {
            val argumentName = generator.argumentName(it)
            "$argumentName as $argumentName"
          }) + "from dual;"
        }
      }
    }

    /**
     * Cursor arguments are already cursors, so they are assigned straight to the placeholder.
     */
    override fun produceCursors(adapter: NewCodingAdapter, cursors: List<OraArgument>) {
      adapter.apply {
        for (arg in cursors) {
          +"? := ${generator.argumentName(arg)};"
        }
      }
    }

    override fun produceSqlArrays(adapter: NewCodingAdapter, arrays: List<OraArgument>) {
      adapter.apply {
        for (arg in arrays) {
          +"open ? for select * from table(${generator.argumentName(arg)});"
        }
      }
    }

    /**
     * PL-typed collections are only usable in table() on versions that supportPlTypesInSql
     * accepts; otherwise the line is commented out.
     */
    override fun producePlArrays(adapter: NewCodingAdapter, arrays: List<OraArgument>) {
      adapter.apply {
        for (arg in arrays) {
          +"${commentMaybe()}open ? for select * from table(${generator.argumentName(arg)});"
        }
      }
    }

    override fun produceSqlTables(adapter: NewCodingAdapter, arrays: List<OraArgument>) {
      adapter.apply {
        for (arg in arrays) {
          +"open ? for select * from table(${generator.argumentName(arg)});"
        }
      }
    }

    override fun producePlTables(adapter: NewCodingAdapter, arrays: List<OraArgument>) {
      adapter.apply {
        for (arg in arrays) {
          +"${commentMaybe()}open ? for select * from table(${generator.argumentName(arg)});"
        }
      }
    }

    /**
     * Associative arrays are always written commented out.
     */
    override fun produceAssociativeArrays(adapter: NewCodingAdapter, associative: List<OraArgument>) {
      adapter.apply {
        for (arg in associative) {
          +"-- open ? for select * from table(${generator.argumentName(arg)});"
        }
      }
    }

    private fun commentMaybe() = if (OracleRoutineArgumentsAnalyzer.supportPlTypesInSql(generator.context.task.version)) "" else "-- "
  }

  /**
   * Results are printed to the server output instead of being returned through placeholders.
   */
  private class DbmsOutput(private val generator: OraExecuteGenerator) : DataProducingWay {
    override fun producePrimitives(adapter: NewCodingAdapter, primitives: List<OracleRoutineArgumentsAnalyzer.PrimitivesPack>) {
      // The packs are flattened, and their enabled flag is not consulted here. Arguments of custom
      // types are printed as comments, and all other arguments are printed for real.
      val arguments = primitives.flatMap { it.arguments }
      printCommented(adapter, arguments.filter { it.dataType.custom })
      print(adapter, arguments.filter { !it.dataType.custom })
    }

    /**
     * Cursors and all collection groups cannot be concatenated into a string, so their print lines
     * are always commented out.
     */
    override fun produceCursors(adapter: NewCodingAdapter, cursors: List<OraArgument>) {
      printCommented(adapter, cursors)
    }

    override fun produceSqlArrays(adapter: NewCodingAdapter, arrays: List<OraArgument>) {
      printCommented(adapter, arrays)
    }

    override fun producePlArrays(adapter: NewCodingAdapter, arrays: List<OraArgument>) {
      printCommented(adapter, arrays)
    }

    override fun producePlTables(adapter: NewCodingAdapter, arrays: List<OraArgument>) {
      printCommented(adapter, arrays)
    }

    override fun produceSqlTables(adapter: NewCodingAdapter, arrays: List<OraArgument>) {
      printCommented(adapter, arrays)
    }

    override fun produceAssociativeArrays(adapter: NewCodingAdapter, associative: List<OraArgument>) {
      printCommented(adapter, associative)
    }

    private fun printCommented(adapter: NewCodingAdapter, arguments: List<OraArgument>) {
      print(adapter, "-- ", arguments)
    }

    private fun print(adapter: NewCodingAdapter, arguments: List<OraArgument>) {
      print(adapter, "", arguments)
    }

    /**
     * Each argument produces a line such as dbms_output.put_line('x = ' || x). The prefix "-- "
     * turns that line into a comment.
     */
    private fun print(adapter: NewCodingAdapter, prefix: String, arguments: List<OraArgument>) {
      adapter.apply {
        for (argument in arguments) {
          val argumentName = generator.argumentName(argument)
          +"${prefix}dbms_output.put_line('$argumentName = ' || $argumentName);"
        }
      }
    }
  }
}
