/*
 * Generates the create script for a trigger. When the trigger carries source text, that text is
 * emitted as is. When it has none, a `create trigger … on <table>` header is built, followed by an
 * error about the missing body. A trigger that is not source-aware yields only an error. A
 * disabled trigger also gets a separate `alter trigger … disable` statement after its create.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure11
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.model.basic.BasicTrigger

open class CreateTrigger<T : BasicTrigger>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  override fun produceCreate() {
    if (element is BasicSourceAware) {
      newCoding {
        val str = (element as BasicSourceAware).sourceText
        if (str != null) {
          val content = str.content
          // Source text with no content is reported as an error instead of falling back to the
          // generated header.
          if (content != null) appendSimple(content.text, content.kind, content.error) else error("missing source code")
        }
        else {
          +"create trigger" +
            fqName() +
            "on" +
            ScriptingContextNewCodingAdapterClosure11(this, element.likeTable?.let { currentScopeName(it) }) +
            { error("missing source code") }
        }
      }
      // This runs in its own coding block after the create block, so the disable statement always
      // follows the create.
      if (element.isDisabled) generateDisableTrigger(element)
    } else {
      newCoding { error("Unknown how to generate trigger ${fqName()}") }
    }
  }

  /**
   * Subclasses override this for dialects that disable a trigger another way.
   */
  protected open fun generateDisableTrigger(trigger: BasicTrigger) {
    newCoding {
      +"alter trigger" +
        currentScopeName(trigger) +
        "disable"
    }
  }
}
