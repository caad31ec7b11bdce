/*
 * Keeps element source texts and version numbers in two concurrent maps. Both maps use a string
 * key built from the model's hash code and the element's database path. Deletion takes effect
 * immediately, so the delete queue and the write session add no deferred behaviour.
 */
package com.intellij.database.model

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.script.CompositeText
import com.intellij.database.script.CompositeTextFun
import java.util.concurrent.ConcurrentHashMap

class MemoryTextStorage : ModelTextStorage {
  private val content = ConcurrentHashMap<String, CompositeText?>()
  private val versions = ConcurrentHashMap<String, Long?>()

  override fun save(element: BasicSourceAware, text: CompositeText?) {
    val key = composeElementKey(element as BasicElement)

    if (text != null) {
      // A null text removes any stored entry instead of storing null.
      content.put(key, CompositeTextFun.copy(text))
    }
    else {
      content.remove(key)
    }
  }

  /**
   * Removes the text right away but leaves any version entry in place.
   */
  override fun queueDelete(element: BasicElement) {
    content.remove(composeElementKey(element))
  }

  override fun processDeleteQueue() {}

  override fun load(element: BasicSourceAware): CompositeText? {
    val key = composeElementKey(element as BasicElement)

    return content.get(key)
  }

  override fun hasExistingSources(element: BasicElement): Boolean {
    // Elements that cannot carry sources always report true.
    if (element !is BasicSourceAware) return true

    return content.containsKey(composeElementKey(element))
  }

  /**
   * Runs the action at once on the calling thread.
   */
  override fun writeSession(runnable: Runnable) {
    runnable.run()
  }

  override fun getVersion(element: BasicElement): Long? = versions.get(composeElementKey(element))

  override fun setVersion(element: BasicElement, version: Long?) {
    val key = composeElementKey(element)

    if (version != null) {
      versions.put(key, version)
    }
    else {
      versions.remove(key)
    }
  }

  private fun composeElementKey(element: BasicElement): String {
    val model = element.getModel()
    // Elements with no model share prefix 0, so their keys differ only by path.
    val prefix = if (model != null) model.hashCode() else 0

    return prefix.toString() + "/" + element.getDbPath().joinToString("/")
  }
}
