package com.jetbrains.debugger.wip

import com.intellij.xdebugger.frame.XValueNode
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.debugger.Variable
import java.util.function.Consumer

/**
 * The evaluated array's elements are the shown properties' values, in order: the node shows them as "name: value" after the object's
 * class (unless the node went obsolete meanwhile).
 */
internal class BrowserJavaScriptDebuggerViewSupportComputeObjectSpecificPresentationInlinedOnSuccessLambda1x1(private val obsolescent: Obsolescent,
                                                                                                            private val node: XValueNode,
                                                                                                            private val consumer: PropertiesOnSuccessConsumer) : Consumer<List<Variable>> {
  override fun accept(elements: List<Variable>) {
    if (obsolescent.isObsolete) return
    // The array's elements are named by index ("0", "1", ...), so a property's value is found by
    // its position in propertiesToShow.
    val byIndex = elements.associateBy { it.name }
    // A position with no element shows "undefined". For example, ["x", "y"] with only "0" = 1
    // gives "x: 1, y: undefined".
    val text = consumer.propertiesToShow.withIndex().joinToString(", ") { (index, name) ->
      "$name: " + (byIndex[index.toString()]?.value?.valueString ?: "undefined")
    }
    node.setPresentation(consumer.icon, consumer.objectValue.className, text, true)
  }
}
