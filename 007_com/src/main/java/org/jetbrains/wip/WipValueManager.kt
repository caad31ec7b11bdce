package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariablesHost
import org.jetbrains.debugger.values.ArrayValue
import org.jetbrains.debugger.values.ObjectValueBase
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueManager
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.wip.protocol.runtime.GetProperties
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

/** Makes the debugger's values of the VM's remote objects; an object's properties are asked for when needed. */
class WipValueManager(val vm: WipVm) : ValueManager() {
  /** The value of the remote object (null for none). */
  fun createValue(value: RemoteObjectValue?): Value? {
    if (value == null) return null
    return when (value.type()) {
      RemoteObjectValue.Type.STRING -> PrimitiveValue(ValueType.STRING, value.value()?.toString() ?: "")
      RemoteObjectValue.Type.NUMBER -> PrimitiveValue(ValueType.NUMBER, value.getUnserializableValue() ?: value.description ?: value.value().toString())
      RemoteObjectValue.Type.BOOLEAN -> PrimitiveValue.bool(value.value().toString())
      RemoteObjectValue.Type.UNDEFINED -> PrimitiveValue.UNDEFINED
      RemoteObjectValue.Type.SYMBOL -> PrimitiveValue(ValueType.SYMBOL, value.description ?: "Symbol()")
      RemoteObjectValue.Type.BIGINT -> PrimitiveValue(ValueType.BIGINT, value.getUnserializableValue() ?: value.description ?: "0n")
      RemoteObjectValue.Type.FUNCTION -> WipObjectValue(this, value, ValueType.FUNCTION)
      else -> when (value.getSubtype()) {
        RemoteObjectValue.Subtype.NULL -> PrimitiveValue.NULL
        RemoteObjectValue.Subtype.ARRAY, RemoteObjectValue.Subtype.TYPEDARRAY -> WipArrayValue(this, value)
        RemoteObjectValue.Subtype.NODE -> WipObjectValue(this, value, ValueType.NODE)
        else -> if (value.objectId == null) PrimitiveValue(ValueType.OBJECT, value.description ?: value.value().toString()) else WipObjectValue(this, value, ValueType.OBJECT)
      }
    }
  }

  /** The properties of the remote object (its own, the prototype as __proto__) as variables. */
  fun loadProperties(objectId: String): Promise<List<Variable>> =
    vm.commandProcessor.send(GetProperties(objectId, true)).then { result ->
      result.result().filter { it.value != null || it.get != null }.map { VariableImpl(it.name(), createValue(it.value ?: it.get)) }
    }
}

/** An object of the VM: its class, its description, its properties loaded when asked. */
open class WipObjectValue(private val valueManager: WipValueManager, private val remote: RemoteObjectValue, type: ValueType) : ObjectValueBase<WipValueManager>(type) {
  override val className: String?
    get() = remote.getClassName()

  override val valueString: String?
    get() = remote.description

  override val valueId: String?
    get() = remote.objectId

  override val variablesHost: VariablesHost<WipValueManager> = object : VariablesHost<WipValueManager>(valueManager) {
    override fun load(): Promise<List<Variable>> {
      val id = remote.objectId ?: return Promises.resolvedPromise(emptyList())
      return valueManager.loadProperties(id)
    }
  }
}

/** An array of the VM (its length from its description, "Array(3)"). */
class WipArrayValue(valueManager: WipValueManager, remote: RemoteObjectValue) : WipObjectValue(valueManager, remote, ValueType.ARRAY), ArrayValue {
  override val length: Int = remote.description?.substringAfter('(', "")?.substringBefore(')')?.toIntOrNull() ?: -1
}
