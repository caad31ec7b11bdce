/*
 * Declares the view column alteration producer, which adds nothing to AlterLikeColumn and inherits
 * all its behavior.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicTableOrViewColumn

open class AlterViewColumn<T : BasicTableOrViewColumn>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterLikeColumn<T>(context, elements)
