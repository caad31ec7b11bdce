package org.jetbrains.v8.value

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.ExceptionDataBase
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariablesHost
import org.jetbrains.debugger.values.ObjectValueBase
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueManager
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.v8.V8Vm
import org.jetbrains.v8.protocol.ObjectDescriptor
import java.util.concurrent.ConcurrentHashMap

/** The values of a paused V8 VM by handle (the objects a response brings are stored; an object's properties refer to handles). */
class V8ValueManager(val vm: V8Vm) : ValueManager() {
  private val handles = ConcurrentHashMap<Int, ObjectDescriptor>()
  private val values = ConcurrentHashMap<Int, Value>()

  fun store(objects: List<ObjectDescriptor>?) {
    // A newer descriptor replaces the old one, but a value already built for that handle stays
    // cached.
    objects?.forEach { handles[it.handle()] = it }
  }

  /** Stores the object and gives its value. */
  fun addHandleFromRefs(handle: ObjectDescriptor): Value? {
    handles[handle.handle()] = handle
    return getValue(handle.handle())
  }

  /** The value of the handle (undefined when the VM did not send the object). */
  fun getValue(handle: Int): Value {
    // A value is built once per handle and reused after that.
    values[handle]?.let { return it }
    // An unknown handle is not cached, so a later store can still give its real value.
    val descriptor = handles[handle] ?: return PrimitiveValue.UNDEFINED
    val value = when (descriptor.type()) {
      "undefined" -> PrimitiveValue.UNDEFINED
      "null" -> PrimitiveValue.NULL
      "boolean" -> PrimitiveValue.bool(descriptor.text())
      "number" -> PrimitiveValue(ValueType.NUMBER, descriptor.text())
      "string" -> PrimitiveValue(ValueType.STRING, descriptor.value()?.toString() ?: descriptor.text())
      "function" -> V8ObjectValue(this, descriptor, ValueType.FUNCTION)
      else -> V8ObjectValue(this, descriptor, if (descriptor.className == "Array") ValueType.ARRAY else ValueType.OBJECT)
    }
    values[handle] = value
    return value
  }
}

/** An object of the V8 VM: its properties are the handles its descriptor names. */
class V8ObjectValue(private val valueManager: V8ValueManager, private val descriptor: ObjectDescriptor, type: ValueType) : ObjectValueBase<V8ValueManager>(type) {
  override val className: String?
    get() = descriptor.className

  override val valueString: String?
    get() = descriptor.text()

  override val valueId: String?
    get() = descriptor.handle().toString()

  override val variablesHost: VariablesHost<V8ValueManager> = object : VariablesHost<V8ValueManager>(valueManager) {
    override fun load(): Promise<List<Variable>> =
      Promises.resolvedPromise(descriptor.properties.orEmpty().map { VariableImpl(it.name(), valueManager.getValue(it.ref())) })
  }
}

/** The exception the VM stopped on: its value, whether the program catches it, the source line and the exception's text. */
class V8ExceptionData(value: Value?, override val isUncaught: Boolean, val sourceText: String?, override val exceptionMessage: String?) :
  ExceptionDataBase(value ?: PrimitiveValue.UNDEFINED)
