/*
 * Generates a PostgreSQL-family create rule script and its comment statement. produceCreate
 * prefers the element's stored source text, which it emits as-is. Without it, the statement is
 * built from the model: the first event, the target table, an optional where condition and a do
 * clause derived from the turn. Comments go through commentInner with the kind "rule".
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.dialects.base.generator.producers.CreateSourceAware
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.postgresbase.generator.commentInner
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRule
import com.intellij.database.model.TrigTurn

class PgGPlumBaseCreateRule(context: ScriptingContext,
                            element: PgGPlumBaseRule) : CreateSourceAware<PgGPlumBaseRule>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) {
    commentInner("rule", comment, null)
  }

  override fun produceCreate() {
    newCoding {
      val src = element.sourceText
      when {
        src != null -> {
          val content = src.content
          // A source object without content is a hard error rather than a model-based fallback.
          if (content != null) {
            appendSimple(content.text, content.kind, content.error) }
          else error("missing source code")
        }
        else -> {
          // Null commands make the do clause carry a "no commands" comment instead of actions.
          produceCreateFromModel(null)
        }
      }
    }
  }

  private fun NewCodingAdapter.produceCreateFromModel(commands: List<String>?) {
    // Only the first event is used, lowercased; with no events, event is null and is handed to
    // orError.
    val event = element.events.firstOrNull()?.name?.lowercase()
    val ref = element.likeStoredTable
    val table = if (ref != null) ref.currentScopeName() else null

    // Turns other than INSTEAD_OF and ALSO leave doString null.
    val doString = when (element.turn) {
      TrigTurn.INSTEAD_OF -> "instead"
      TrigTurn.ALSO -> "also"
      else -> null
    }

    withNewLines(true) {
      +"create" + orReplace() + "rule" + fqName() + "as"
      indenting {
        +"on" + orError(event) + "to" + name(table)
        element.condition?.let { +"where" + it }
        +"do" + doString + {
          if (commands == null) comment("no commands")
          else appendCommands(commands)
        }
      }
    }
  }

  private fun NewCodingAdapter.appendCommands(commands: List<String>) {
    // Zero commands print "nothing" and one command is indented on its own line. Two or more are
    // wrapped in parentheses and separated by semicolons.
    when (commands.size) {
      0 -> this + "nothing"
      1 -> indenting { +commands[0] }
      else -> {
        this + "("
        indenting {
          +commands.joined(";") { +it }
        }
        +")"
      }
    }
  }
}
