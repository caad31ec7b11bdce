package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicElement

/**
 * The producer of an element of a kind the DBMS's helper does not know how to create: its script is an error.
 */
open class CreateOther<T : BasicElement>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element)
