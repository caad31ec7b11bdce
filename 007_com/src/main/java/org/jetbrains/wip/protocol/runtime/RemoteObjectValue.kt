package org.jetbrains.wip.protocol.runtime

import org.jetbrains.jsonProtocol.JsonField
import org.jetbrains.jsonProtocol.Optional

/**
 * Mirror object referencing original JavaScript object.

 */
interface RemoteObjectValue {
  /**
   * Object type.
   */
  fun type(): Type

  /**
   * Object subtype hint. Specified for `object` type values only.
   */
  fun getSubtype(): Subtype?

  /**
   * Object class (constructor) name. Specified for `object` type values only.
   */
  fun getClassName(): String?

  /**
   * Remote object value in case of primitive values or JSON values (if it was requested).
   */
  @JsonField(allowAnyPrimitiveValue = true)
  @Optional
  fun value(): Any?

  /**
   * Primitive value which can not be JSON-stringified does not have `value`, but gets this
   * property.
   */
  fun getUnserializableValue(): String?

  /**
   * String representation of the object.
   */
  val description: String?

  /**
   * Unique object identifier (for non-primitive values).
   */
  val objectId: String?

  /**
   * Preview containing abbreviated property values. Specified for `object` type values only.

   * @see ObjectPreviewValue
   */
  fun getPreview(): ObjectPreviewValue?

  // @see CustomPreviewValue
  fun getCustomPreview(): CustomPreviewValue?

  enum class Type {
    // These follow JavaScript typeof. A JavaScript null has type OBJECT and is told apart only by
    // its Subtype.
    OBJECT,
    FUNCTION,
    UNDEFINED,
    STRING,
    NUMBER,
    BOOLEAN,
    SYMBOL,
    BIGINT,
    NO_ENUM_CONST;
  }

  /**
   * getSubtype is nullable, because only object values carry a subtype.
   */
  enum class Subtype {
    ARRAY,
    NULL,
    NODE,
    REGEXP,
    DATE,
    MAP,
    SET,
    WEAKMAP,
    WEAKSET,
    ITERATOR,
    GENERATOR,
    ERROR,
    PROXY,
    PROMISE,
    TYPEDARRAY,
    /**
     * Exhaustive when expressions must handle NO_ENUM_CONST in both Type and Subtype.
     */
    NO_ENUM_CONST;
  }
}
