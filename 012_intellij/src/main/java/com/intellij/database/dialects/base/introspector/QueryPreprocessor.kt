package com.intellij.database.dialects.base.introspector

import org.jetbrains.dekaf.sql.SqlRewriter

/**
 * Turns an introspection query's text into the text that runs, with the introspector's query parameters:
 * - lines `#if NAME` (or `#if !NAME`), `#else`, `#end` keep or drop the lines between them by whether the parameter
 *   NAME is true;
 * - `:name` becomes a `?` placeholder bound to the parameter's value;
 * - `${NAME}` is replaced by the parameter's text: only for names the introspector has quoted (identifiers);
 * - a plain `?` takes the next of the free parameters.
 * Quoted text and comments are left alone.
 */
class QueryPreprocessor(private val parameters: Map<String, Any>) : SqlRewriter {
  /**
   * Bound in order to plain ? marks; each rewrite starts again from the first value.
   */
  private var freeParameters: List<Any?> = emptyList()

  fun setFreeParameters(vararg values: Any?) {
    freeParameters = values.toList()
  }

  /**
   * Lines are selected first, so parameters named on dropped lines are neither required nor bound.
   */
  override fun rewrite(text: String, params: MutableList<Any?>): String {
    return substitute(selectLines(text), params)
  }

  private fun selectLines(text: String): String {
    val out = StringBuilder()
    // one entry per open #if: whether its lines are kept, and whether the enclosing ones are
    val stack = ArrayList<Pair<Boolean, Boolean>>()
    // True only while every open #if up to here holds.
    var keep = true
    for (line in text.lines()) {
      val t = line.trim()
      when {
        t.startsWith("#if ") -> {
          val name = t.substring(4).trim()
          // A parameter is set only when its value is exactly true. For example, #if !X keeps its
          // lines when X is missing or false.
          val value = if (name.startsWith("!")) !isSet(name.substring(1)) else isSet(name)
          stack.add(Pair(value, keep))
          keep = keep && value
        }
        t == "#else" -> {
          // #else flips only the branch's own value, so lines stay dropped inside an enclosing
          // block that is dropped.
          val (value, outer) = stack.removeAt(stack.size - 1)
          stack.add(Pair(!value, outer))
          keep = outer && !value
        }
        // Directive lines themselves never reach the output.
        t == "#end" -> keep = stack.removeAt(stack.size - 1).second
        keep -> out.append(line).append('\n')
      }
    }
    if (stack.isNotEmpty()) throw IllegalArgumentException("Unclosed #if in query:\n$text")
    // Drops the trailing newline and any blank lines at the end.
    return out.toString().trimEnd()
  }

  private fun isSet(name: String): Boolean = parameters[name] == true

  private fun substitute(text: String, params: MutableList<Any?>): String {
    val out = StringBuilder()
    var free = 0
    var i = 0
    while (i < text.length) {
      val c = text[i]
      when {
        c == '\'' || c == '"' || c == '`' -> {
          // A quote with no closing mark runs to the end of the text and is copied unchanged.
          val end = text.indexOf(c, i + 1).let { if (it < 0) text.length - 1 else it }
          out.append(text, i, end + 1)
          i = end + 1
          continue
        }
        c == '-' && text.startsWith("--", i) -> {
          val end = text.indexOf('\n', i).let { if (it < 0) text.length else it }
          out.append(text, i, end)
          i = end
          continue
        }
        c == '$' && text.startsWith("\${", i) -> {
          val end = text.indexOf('}', i)
          val name = text.substring(i + 2, end)
          // The value is inserted as text, unquoted and unbound.
          out.append(parameters[name] ?: throw IllegalArgumentException("No query parameter $name"))
          i = end + 1
          continue
        }
        // A double colon, as in x::int, is copied whole, so its second colon is not read as a
        // parameter.
        c == ':' && i + 1 < text.length && text[i + 1] == ':' -> {
          out.append("::")
          i += 2
          continue
        }
        // A colon right after a letter or digit is not a parameter, so a:b stays as it is. For
        // example, :schema_id becomes ? and parameters["schema_id"] is added to params.
        c == ':' && i + 1 < text.length && (text[i + 1].isLetter() || text[i + 1] == '_') && (i == 0 || !text[i - 1].isLetterOrDigit()) -> {
          var end = i + 1
          while (end < text.length && (text[end].isLetterOrDigit() || text[end] == '_')) end++
          val name = text.substring(i + 1, end)
          // An unknown name fails the rewrite instead of leaving a placeholder with no value.
          if (!parameters.containsKey(name)) throw IllegalArgumentException("No query parameter $name")
          params.add(parameters[name])
          out.append('?')
          i = end
          continue
        }
        c == '?' -> {
          // A ? beyond the free values is written with no value added.
          if (free < freeParameters.size) params.add(freeParameters[free++])
          out.append('?')
        }
        else -> out.append(c)
      }
      i++
    }
    return out.toString()
  }
}
