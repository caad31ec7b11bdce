/*
 * Generates HSQL CREATE statements for a routine. When stored source text exists, it is emitted as
 * is, minus any matching "specific <name>" clause unless surrogate names are considered. Otherwise
 * the statement is built from the routine kind, qualified name, incoming arguments and return
 * type.
 */
package com.intellij.database.dialects.hsql.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.producers.incoming
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.hsql.model.HsqlRoutine
import com.intellij.database.model.DasRoutine
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText
import com.intellij.database.script.generator.ScriptingOptionStatic
import java.util.regex.Pattern

class HsqlCreateRoutine(context: ScriptingContext, element: HsqlRoutine) : CreateRoutine<HsqlRoutine>(context, element) {
  override fun produceCreate() {
    newCoding {
      val src = element.sourceText
      if (src != null) {
        source(getSrcWithoutSpecIfNeeded(src).content)
      }
      else {
        // Kind NONE becomes "alias"; any other kind uses its lowercased enum name, so FUNCTION
        // gives "function".
        val kind = element.routineKind.let { if (it == DasRoutine.Kind.NONE) "alias" else it.name.toLowerCase() }
        +"create" + orReplace() + kind + fqName() - "(" - element.arguments.incoming().joined(", ") {
          -scr(it) + script(it.dataType)
        } - ")"
        // The returns clause appears only when a return argument exists.
        element.returnArgument?.let {
          +"returns" + script(it.dataType)
        }
        +"as" + { source(null) }
      }
    }
  }

  internal fun getSrcWithoutSpecIfNeeded(src: CompositeText): CompositeText {
    src.content?.let {
      if (!options.get(ScriptingOptionStatic.CONSIDER_SURROGATE_NAMES)) {
        val specName = element.specificName
        if (specName != null) {
          // Case-insensitive, with whitespace required before "specific"; the quoted name matches
          // literally, so " SPECIFIC F.1" matches "F.1".
          val matcher = Pattern.compile("\\sspecific\\s+" + Pattern.quote(specName), Pattern.CASE_INSENSITIVE).matcher(it.text)
          if (matcher.find()) {
            // Only the first match is cut, along with its leading whitespace; the text kind is
            // kept.
            return SimpleCompositeText(it.text.removeRange(matcher.start(), matcher.end()), it.kind)
          }
        }
      }
    }
    // Returned unchanged when there is no content, the option is on, there is no specific name, or
    // nothing matches.
    return src
  }

  override fun produceComment(exists: Boolean, comment: String?) {
    // Whether the routine exists is ignored here.
    commentStatement("routine", comment)
  }
}
