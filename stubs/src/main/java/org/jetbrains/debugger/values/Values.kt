// Stand-in for the host IDE's script debugger core: the values of a suspended VM: primitives, strings, objects (with their
// properties loaded when asked), arrays, functions; and a VM's value manager (its caches, obsolete once the VM resumed).
package org.jetbrains.debugger.values

import com.intellij.util.ThreeState
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariablesHost
import java.util.concurrent.atomic.AtomicInteger

enum class ValueType {
  OBJECT, NUMBER, STRING, FUNCTION, BOOLEAN, ARRAY, NODE, UNDEFINED, NULL, SYMBOL, BIGINT;

  val isObjectType: Boolean
    get() = this == OBJECT || this == ARRAY || this == FUNCTION || this == NODE
}

interface Value {
  val type: ValueType

  /** The value as text (a string's text, a number's digits), or null for an object. */
  val valueString: String?
}

abstract class ValueBase(override val type: ValueType) : Value

open class PrimitiveValue(type: ValueType, override val valueString: String) : ValueBase(type) {
  override fun toString() = valueString

  companion object {
    val NULL = PrimitiveValue(ValueType.NULL, "null")
    val UNDEFINED = PrimitiveValue(ValueType.UNDEFINED, "undefined")
    val TRUE = PrimitiveValue(ValueType.BOOLEAN, "true")
    val FALSE = PrimitiveValue(ValueType.BOOLEAN, "false")

    fun bool(value: String) = if (value == "true") TRUE else FALSE
  }
}

interface StringValue : Value {
  val isTruncated: Boolean

  val length: Int

  /** The whole text (a truncated value's rest is asked for). */
  val fullString: Promise<String>
}

interface ObjectValue : Value {
  /** The object's class (constructor) name, or null. */
  val className: String?

  /** The object's own properties (loaded once, until the caches are cleared). */
  val properties: Promise<List<Variable>>

  /** The properties of the names (others may come too). */
  fun getProperties(names: List<String>, evaluateContext: EvaluateContext, obsolescent: Obsolescent): Promise<List<Variable>>

  /** The VM's id of the object, or null. */
  val valueId: String?

  fun hasProperties(): ThreeState = ThreeState.UNSURE

  fun hasIndexedProperties(): ThreeState = ThreeState.NO

  val variablesHost: VariablesHost<*>
}

interface ArrayValue : ObjectValue {
  val length: Int
}

interface FunctionValue : ObjectValue {
  /** The function's scopes (its closure), once resolved. */
  val scopes: Array<Scope>?

  fun resolve(): Promise<FunctionValue>

  /** Where the function's parameter list starts (line and column from 0), -1 when unknown. */
  val openParenLine: Int

  val openParenColumn: Int
}

/** An object value whose properties the variables host loads. */
abstract class ObjectValueBase<VALUE_LOADER : ValueManager>(type: ValueType) : ValueBase(type), ObjectValue {
  abstract override val variablesHost: VariablesHost<VALUE_LOADER>

  override val properties: Promise<List<Variable>>
    get() = variablesHost.get()

  override fun getProperties(names: List<String>, evaluateContext: EvaluateContext, obsolescent: Obsolescent): Promise<List<Variable>> =
    properties.then { list -> list.filter { it.name in names } }

  override val valueString: String? = null

  override fun toString() = className ?: type.name
}

abstract class ValueManager {
  private val cacheStamp = AtomicInteger()
  @Volatile private var obsolete = false

  open fun clearCaches() {
    cacheStamp.incrementAndGet()
  }

  fun getCacheStamp() = cacheStamp.get()

  val isObsolete: Boolean
    get() = obsolete

  fun markObsolete() {
    obsolete = true
  }

  companion object {
    fun <T> reject(): Promise<T> = Promises.rejectedPromise("Obsolete context")
  }
}
