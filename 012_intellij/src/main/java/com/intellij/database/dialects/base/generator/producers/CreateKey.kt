package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.matches
import com.intellij.database.dialects.base.generator.requires
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicKey
import com.intellij.database.script.generator.ScriptLocus

open class CreateKey<T : BasicKey>(context: ScriptingContext, element: T) :
  CreateColumniation<T>(context, element) {
  /**
   * Besides registering itself, the key may prepare its underlying index and may wait for an older
   * primary key to be dropped.
   */
  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    val enclosing : Operation = super.register(generator, root)

    val underlyingIndex = element.underlyingIndex
    // An underlying index the helper says is not explicit for this key is made by the key: it is moved under the key's
    // operation (the table may have prepared it already) and not written on its own.
    if (underlyingIndex != null && !context.helper.isIndexExplicitFor(context, underlyingIndex, element)) {
      generator.prepareElement(underlyingIndex, enclosing, true)?.provided = true
    }

    if (element.isPrimary) {
      // the key found on the source version of the table has to be gone before this one is created
      val prevKey = element.likeTable?.let {
        val key = context.byTarget[it]?.sourceElement?.familyOf(ObjectKind.KEY)?.find(CreateKeyRegisterPrevKeyClosure1x2)
        key
      }
      if (prevKey != null) {
        // This makes creation depend on the previous key being gone, since a table holds one
        // primary key at a time.
        enclosing.requires(matches(EffectType.Unexistent, prevKey))
      }
    }
    return enclosing
  }

  override fun produceCreate(): Unit = newCoding {
    when (context.locus) {
      ScriptLocus.IN_COLUMN -> {
        addInnerConstraintNameAndIndent(element)
        +makeKeyWord(element)
        appendProperties()
      }
      ScriptLocus.IN_TABLE -> {
        addInnerConstraintNameAndIndent(element)
        +makeKeyWord(element) + "(" + CreateKeyProduceCreateClosure1x1(this@CreateKey) - ")"
        appendProperties()
      }
      else -> {
        alterTable(element.likeTable, null)
        indenting {
          +"add"
          if (element.useName) {
            // The named constraint clause is put on its own line and the key word is indented
            // beneath it.
            this + "constraint" + quote(element) + EOLN
            indent()
          }
          +makeKeyWord(element) + "(" + CreateKeyProduceCreateSpecialInlinedIndentingLambda1x1(this@CreateKey, this) - ")"
          appendProperties()
        }
      }
    }
  }

  protected open fun makeKeyWord(key: BasicKey): String = when {
    key.isPrimary -> "primary key"
    else -> "unique"
  }

  /**
   * By default the only property is deferrability.
   */
  open fun appendProperties() {
    generateDeferrability(element)
  }
}
