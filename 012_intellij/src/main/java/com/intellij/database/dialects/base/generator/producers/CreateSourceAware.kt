package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicSourceAware

/**
 * Creates an element defined by its source text (a view, a routine, a trigger): the source is the statement.
 */
open class CreateSourceAware<T : BasicElement>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  override fun produceCreate() {
    val e = element
    // An element with a source writes its source; any other element gets the base's error.
    if (e is BasicSourceAware) generateSourceAwareUsingSources(e) else super.produceCreate()
  }
}

/**
 * The arguments written in a routine's signature: all but the return value and the result set.
 */
fun <A : com.intellij.database.model.basic.BasicArgument> incoming(arguments: Iterable<A>): List<A> =
  arguments.filter { !it.argumentDirection.isReturnOrResult }

/**
 * The JVM name keeps this extension apart from the function above, which has the same JVM
 * signature.
 */
@JvmName("incomingOf")
fun <A : com.intellij.database.model.basic.BasicArgument> Iterable<A>.incoming(): List<A> = incoming(this)
