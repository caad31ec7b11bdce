/*
 * Turns JavaScript type objects into a compact text stream and reads them back. Each type is
 * written as a marker character, then a short string id, then whatever the type's own serialize
 * method appends. The init block fills two maps: class to id for writing, and id to reader
 * function for reading. Reading looks up the reader by id and hands it the same CharacterIterator.
 * Small helpers encode strings, ints, booleans, type contexts and segments. Record members,
 * signatures, parameters and lists nest calls to the nullable type serializer, so every read
 * sequence must consume fields in exactly the order the matching write produced them.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.index.JSSymbolUtil
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyNewType
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyTypeofType
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType
import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType
import com.intellij.lang.javascript.psi.types.evaluable.JSReturnedExpressionType
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType
import com.intellij.lang.javascript.psi.types.primitives.JSIntType
import com.intellij.lang.javascript.psi.types.primitives.JSNullType
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType
import com.intellij.lang.javascript.psi.types.primitives.JSUintType
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange
import java.text.CharacterIterator

object JSTypeSerializer {
  /**
   * Contract shared by every serializer here: read consumes one value starting at the iterator's
   * current character and leaves the iterator just past it, while write appends that value's
   * encoding to the builder.
   */
  interface JSTypeStreamSerializer<T> {
    fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): T
    fun write(value: T, outputStream: StringBuilder)
  }

  /**
   * Extends IllegalArgumentException, so callers that catch that type also catch malformed-stream
   * failures raised here.
   */
  class JSTypeDeserializationException(message: String? = null) : IllegalArgumentException(message)

  /**
   * Maps a serialized id to the function that rebuilds the type from the stream; filled only by
   * registerJSTypeClass during initialization.
   */
  private val JS_TYPE_CONSTRUCTORS: HashMap<String, (JSTypeSource, CharacterIterator) -> JSType> = HashMap()
  /**
   * Keyed by exact runtime class, so a subclass that is not registered itself has no id even if
   * its superclass has one.
   */
  private val JS_TYPE_IDS: HashMap<Class<out JSType>, String> = HashMap()
  /**
   * Terminates every string and int written by the helpers below, and on its own right after the
   * type marker it encodes a null type.
   */
  private const val SEP = (0x1E).toChar()
  private const val UNIT_SEP = (0x1F).toChar()

  private inline fun <reified T : JSType> registerJSTypeClass(id: String, noinline serializer: (JSTypeSource, CharacterIterator) -> T) = registerJSTypeClass(id, T::class.java, serializer)

  /**
   * Writes both maps so each id round-trips to its class. A duplicate id is logged as an error but
   * still overwrites the earlier reader, so the last registration for an id wins.
   */
  private fun <T : JSType> registerJSTypeClass(id: String, clazz: Class<T>, serializer: (JSTypeSource, CharacterIterator) -> T) {
    if (JS_TYPE_CONSTRUCTORS.containsKey(id)) {
      Logger.getInstance(JSTypeSerializer::class.java).error(id + " alreadyRegistered. " + JS_TYPE_CONSTRUCTORS[id] + ", " + clazz.name)
    }
    JS_TYPE_IDS[clazz] = id
    JS_TYPE_CONSTRUCTORS[id] = serializer
  }

  /**
   * The id strings end up in serialized data, so renaming or reusing one breaks reading of
   * anything already written with the old id.
   */
  init {
    registerJSTypeClass<JSAnyType>("*", ::jsAnyTypeReader)
    registerJSTypeClass<JSUnknownType>("?", ::jsUnknownTypeReader)
    registerJSTypeClass<JSTypeImpl>("t", ::JSTypeImpl)
    registerJSTypeClass<JSBooleanType>("bool", ::jsBooleanTypeReader)
    registerJSTypeClass<JSIntType>("int", ::jsIntTypeReader)
    registerJSTypeClass<JSNullType>("null", ::jsNullTypeReader)
    registerJSTypeClass<JSNumberType>("num", ::jsNumberTypeReader)
    registerJSTypeClass<JSBigIntType>("bint", ::jsBigIntTypeReader)
    registerJSTypeClass<JSObjectType>("obj", ::jsObjectTypeReader)
    registerJSTypeClass<JSPrimitiveArrayType>("parr", ::jsPrimitiveArrayTypeReader)
    registerJSTypeClass<JSPrimitiveFunctionType>("pfun", ::jsPrimitiveFunctionTypeReader)
    registerJSTypeClass<JSStringType>("str", ::jsStringTypeReader)
    registerJSTypeClass<JSSymbolType>("sym", ::jsSymbolTypeReader)
    registerJSTypeClass<JSUintType>("uint", ::jsUintTypeReader)
    registerJSTypeClass<JSUndefinedType>("undef", ::jsUndefinedTypeReader)
    registerJSTypeClass<JSVoidType>("void", ::jsVoidTypeReader)

    registerJSTypeClass<JSApplyCallType>("appcall", ::jsApplyCallTypeReader)
    registerJSTypeClass<JSApplyNewType>("appnew", ::jsApplyNewTypeReader)
    registerJSTypeClass<JSApplyTypeofType>("apptypeof", ::jsApplyTypeofTypeReader)
    registerJSTypeClass<JSArrayTypeImpl>("arr", ::jsArrayTypeImplReader)
    registerJSTypeClass<JSBooleanLiteralTypeImpl>("blit", ::jsBooleanLiteralTypeImplReader)
    registerJSTypeClass<JSCompositeTypeImpl>("comp", ::jsCompositeTypeImplReader)
    registerJSTypeClass<JSIntersectionTypeImpl>("inter", ::jsIntersectionTypeImplReader)
    registerJSTypeClass<JSDecoratedTypeImpl>("dec", ::jsDecoratedTypeImplReader)
    registerJSTypeClass<JSDestructuringTypeImpl>("dest", ::jsDestructuringTypeImplReader)
    registerJSTypeClass<JSFreshObjectLiteralTypeImpl>("frec", ::jsFreshObjectLiteralTypeImplReader)
    registerJSTypeClass<JSFunctionTypeImpl>("fun", ::jsFunctionTypeImplReader)
    registerJSTypeClass<JSGenericParameterImpl>("gpam", ::jsGenericParameterImplReader)
    registerJSTypeClass<JSGenericTypeImpl>("gtype", ::jsGenericTypeImplReader)
    registerJSTypeClass<JSNamedTypeSubstitutorType>("gnam", ::jsNamedTypeSubstitutorTypeReader)
    registerJSTypeClass<JSIterableComponentTypeImpl>("iter", ::jsIterableComponentTypeImplReader)
    registerJSTypeClass<JSRestTypeImpl>("rest", ::jsRestTypeImplReader)
    registerJSTypeClass<JSLocalNamedType>("loc", ::jsLocalNamedTypeReader)
    registerJSTypeClass<JSExtendingTypeImpl>("mix", ::jsExtendingTypeImplReader)
    registerJSTypeClass<JSNumberLiteralTypeImpl>("numlit", ::jsNumberLiteralTypeImplReader)
    registerJSTypeClass<JSBigIntLiteralTypeImpl>("bintlit", ::jsBigIntLiteralTypeImplReader)
    registerJSTypeClass<JSRecordTypeImpl>("rec", ::jsRecordTypeImplReader)
    registerJSTypeClass<JSReferenceType>("ref", ::jsReferenceTypeReader)
    registerJSTypeClass<JSQualifiedReferenceType>("qref", ::jsQualifiedReferenceTypeReader)
    registerJSTypeClass<JSRequireCallExpressionType>("req", ::jsRequireCallExpressionTypeReader)
    registerJSTypeClass<JSSimpleRecordTypeImpl>("srec", ::jsSimpleRecordTypeImplReader)
    registerJSTypeClass<JSStringLiteralTypeImpl>("strlit", ::jsStringLiteralTypeImplReader)
    registerJSTypeClass<JSTupleTypeImpl>("tup", ::jsTupleTypeImplReader)
    registerJSTypeClass<JSTypeofTypeImpl>("typeof", ::jsTypeofTypeImplReader)
    registerJSTypeClass<JSUniqueSymbolTypeImpl>("usym", ::jsUniqueSymbolTypeImplReader)
    registerJSTypeClass<JSTopLevelNamespace>("topl", ::jsTopLevelNamespaceReader)
    registerJSTypeClass<JSThisType>("this", ::jsThisTypeReader)
    registerJSTypeClass<JSSpreadTypeImpl>("spr", ::jsSpreadTypeImplReader)
    registerJSTypeClass<JSReturnedExpressionType>("ret", ::jsReturnedExpressionTypeReader)
  }

  @JvmStatic
  fun readTypeContext(inputStream: CharacterIterator): JSTypeContext{
    // The character is consumed before it is matched, so an unknown letter is already skipped when
    // the exception is thrown.
    val cur = inputStream.current()
    inputStream.next()
    return when(cur) {
      's' -> JSTypeContext.STATIC
      'i' -> JSTypeContext.INSTANCE
      'p' -> JSTypeContext.PROTOTYPE
      'u' -> JSTypeContext.UNKNOWN
      else -> throw JSTypeDeserializationException()
    }
  }

  @JvmStatic
  fun writeTypeContext(typeContext: JSTypeContext, builder: StringBuilder){
    // Each letter written here must match the one readTypeContext maps back to the same context.
    when (typeContext) {
      JSTypeContext.STATIC -> builder.append('s')
      JSTypeContext.INSTANCE -> builder.append('i')
      JSTypeContext.PROTOTYPE -> builder.append('p')
      JSTypeContext.UNKNOWN -> builder.append('u')
    }
  }

  @JvmStatic
  fun readBoolean(inputStream: CharacterIterator): Boolean {
    // Uses the same read-then-advance pattern as readTypeContext, accepting only 't' or 'f'.
    val cur = inputStream.current()
    inputStream.next()
    return when(cur) {
      'f' -> false
      't' -> true
      else -> throw JSTypeDeserializationException()
    }
  }

  @JvmStatic
  fun writeBoolean(value: Boolean, builder: StringBuilder){
    builder.append(if (value) 't' else 'f')
  }

  @JvmStatic
  fun readString(inputStream: CharacterIterator): String {
    // Collects characters up to the first SEP, then consumes that SEP. For example, "ab" followed
    // by SEP yields "ab", and a lone SEP yields the empty string. A value that contains SEP would
    // be cut at that point, because writeString does not escape it.
    var cur = inputStream.current()
    val builder = StringBuilder()
    while (cur != SEP) {
      // Reaching the end of input before any SEP means the string was truncated.
      if (cur == CharacterIterator.DONE) {
        throw JSTypeDeserializationException()
      }
      builder.append(cur)
      cur = inputStream.next()
    }
    inputStream.next()
    return builder.toString()
  }

  @JvmStatic
  fun writeString(value: String, builder: StringBuilder) {
    builder.append(value).append(SEP)
  }

  @JvmStatic
  fun readSegment(inputStream: CharacterIterator): Segment {
    // A segment is simply two ints in a row, start then end, matching writeSegment's order.
    val startOffset = readInt(inputStream)
    val endOffset = readInt(inputStream)
    return TextRange(startOffset, endOffset)
  }

  @JvmStatic
  fun writeSegment(value: Segment, builder: StringBuilder){
    writeInt(value.startOffset, builder)
    writeInt(value.endOffset, builder)
  }

  @JvmStatic
  fun readInt(inputStream: CharacterIterator): Int {
    // Reads up to SEP, as readString does, but accepts only digits plus a single '-'. For example,
    // "-42" followed by SEP gives -42. Placement of the '-' is left to Integer.parseInt, which
    // throws NumberFormatException for input such as "4-2" or for an empty number, rather than
    // JSTypeDeserializationException.
    var cur = inputStream.current()
    val builder = StringBuilder()
    var first = true
    while (cur != SEP) {
      // CharacterIterator.DONE is not a digit, so a truncated stream fails here unless it is the
      // first non-digit character and equals '-', which DONE never does.
      if (cur == CharacterIterator.DONE || !cur.isDigit()) {
        if (first && cur == '-') {
          first = false
        }
        else {
          throw JSTypeDeserializationException()
        }
      }
      builder.append(cur)
      cur = inputStream.next()
    }
    inputStream.next()
    return Integer.parseInt(builder.toString())
  }

  @JvmStatic
  fun writeInt(value: Int, builder: StringBuilder){
    // StringBuilder.append(Int) writes plain decimal with a leading '-' for negatives, which is
    // exactly what readInt accepts.
    builder.append(value)
    builder.append(SEP)
  }

  @JvmField
  val TYPE_SERIALIZER: JSTypeStreamSerializer<JSType> = object : JSTypeStreamSerializer<JSType> {
    // Non-null view of NULLABLE_TYPE_SERIALIZER: a null read from the stream is logged as an error
    // and replaced with JSAnyType for the given source, so callers always get a type.
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSType {
      val type = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
      return if (type == null) {
        Logger.getInstance(JSTypeSerializer::class.java).error("null type read");
        JSAnyType.get(typeSource)
      }
      else {
        type
      }
    }

    // NULLABLE_TYPE_SERIALIZER is referenced only inside method bodies, so it being declared later
    // does not matter during initialization.
    override fun write(value: JSType, outputStream: StringBuilder) = NULLABLE_TYPE_SERIALIZER.write(value, outputStream)
  }

  @JvmField
  val NULLABLE_TYPE_SERIALIZER: JSTypeStreamSerializer<JSType?> = object : JSTypeStreamSerializer<JSType?> {
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSType? {

      val extraByte = inputStream.current() // marker that starts every serialized type
      if (extraByte != '\u001D') {
        throw JSTypeDeserializationException()
      }
      inputStream.next()

      // A SEP right after the marker is the encoding of null written by write below, i.e. the
      // marker followed by SEP.
      if (inputStream.current() == SEP) {
        inputStream.next()
        return null;
      }

      val jsTypeId = readString(inputStream)
      // An id with no registered reader cannot be skipped, because the length of the type's body
      // is not recorded.
      val constructor = JS_TYPE_CONSTRUCTORS[jsTypeId] ?: throw JSTypeDeserializationException()
      // The reader consumes the rest of this type's fields, including any nested types, and leaves
      // the iterator at the next value.
      return constructor.invoke(typeSource, inputStream)
    }

    override fun write(value: JSType?, outputStream: StringBuilder) {
      outputStream.append('\u001D'); // marker that starts every serialized type

      if (value == null) {
        outputStream.append(SEP)
        return;
      }

      // Lookup uses the exact runtime class. An unregistered class is logged as an error and
      // written with the id "*".
      val typeId = JS_TYPE_IDS[value.javaClass] ?: run {
        Logger.getInstance(JSTypeSerializer::class.java).error("No serializer found for class ${value.javaClass}")
        "*"
      }
      writeString(typeId, outputStream)
      // The type appends its own fields here, and they must be exactly what the reader registered
      // for its id consumes.
      value.serialize(outputStream)
    }
  }

  @JvmField
  val TYPE_MEMBER_SERIALIZER: JSTypeStreamSerializer<JSRecordType.TypeMember> = object : JSTypeStreamSerializer<JSRecordType.TypeMember> {
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSRecordType.TypeMember {
      // Members are tagged with one letter: 'p' for property, 'c' for call signature, 'i' for
      // index signature, mirroring write below.
      val id = inputStream.current()
      inputStream.next()
      return when (id) {
        'p' -> {
          val name = readString(inputStream)
          // The '?' flag is optional and is consumed only when present. When absent, the next
          // character is the type marker, which is never '?', so there is no ambiguity.
          val optional = inputStream.current() == '?'
          if (optional) {
            inputStream.next()
          }

          // The name is returned as written, i.e. in the form produced by
          // handleSpecialPropertyNames during write.
          JSRecordTypeImpl.PropertySignatureImpl(name, NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream), optional)
        }

        'c' -> CALL_SIGNATURE_SERIALIZER.read(typeSource, inputStream)
        'i' -> INDEX_SIGNATURE_SERIALIZER.read(typeSource, inputStream)

        else -> throw JSTypeDeserializationException()
      }
    }

    override fun write(value: JSRecordType.TypeMember, outputStream: StringBuilder) {
      // PropertySignature is checked first, so a member that also implements another signature
      // interface is written as a property.
      when (value) {
        is JSRecordType.PropertySignature -> {
          outputStream.append('p')

          // special characters in the member name are escaped before writing
          val normalizeSpecialChar = JSSymbolUtil.handleSpecialPropertyNames(value.memberName, '\'')
          writeString(normalizeSpecialChar, outputStream)
          if (value.isOptional) {
            outputStream.append('?')
          }

          NULLABLE_TYPE_SERIALIZER.write(value.jsType, outputStream)
        }
        is JSRecordType.CallSignature -> {
          outputStream.append('c')
          CALL_SIGNATURE_SERIALIZER.write(value, outputStream)
        }
        is JSRecordType.IndexSignature -> {
          outputStream.append('i')
          INDEX_SIGNATURE_SERIALIZER.write(value, outputStream)
        }
        else -> throw IllegalArgumentException("Unknown TypeMember ${value.javaClass}")
      }
    }
  }

  @JvmField
  val INDEX_SIGNATURE_SERIALIZER: JSTypeStreamSerializer<JSRecordType.IndexSignature> = object : JSTypeStreamSerializer<JSRecordType.IndexSignature> {
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSRecordType.IndexSignature {
      // Parameter type, member type, then the computed-property flag, in the same order write
      // uses.
      val typeParameter = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
      val typeReturn = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
      val isForComputedProp = readBoolean(inputStream)

      // Member source information is not part of the stream, so every read index signature gets an
      // empty source.
      return JSRecordTypeImpl.IndexSignatureImpl(typeParameter, typeReturn, JSRecordMemberSourceFactory.createEmptySource(), isForComputedProp)
    }

    override fun write(value: JSRecordType.IndexSignature, outputStream: StringBuilder) {
      NULLABLE_TYPE_SERIALIZER.write(value.memberParameterType, outputStream)
      NULLABLE_TYPE_SERIALIZER.write(value.memberType, outputStream)
      writeBoolean(value.isForComputedProperty, outputStream)
    }
  }

  @JvmField
  val CALL_SIGNATURE_SERIALIZER: JSTypeStreamSerializer<JSRecordType.CallSignature> = object : JSTypeStreamSerializer<JSRecordType.CallSignature> {
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSRecordType.CallSignature {
      // The stream holds the new-flag first, then a non-null type.
      val isNew = readBoolean(inputStream)
      val type = TYPE_SERIALIZER.read(typeSource, inputStream)
      if (type !is JSFunctionType) {
        Logger.getInstance(JSTypeSerializer::class.java).error("function type expected")
      }

      // A non-function type is logged above and replaced by an empty function type with no
      // parameters, so a CallSignatureImpl is still returned.
      val functionType = type as? JSFunctionType ?: JSFunctionTypeImpl(typeSource, emptyList(), null)
      return JSRecordTypeImpl.CallSignatureImpl(isNew, functionType)
    }

    override fun write(value: JSRecordType.CallSignature, outputStream: StringBuilder) {
      writeBoolean(value.hasNew(), outputStream)
      TYPE_SERIALIZER.write(value.functionType, outputStream)
    }
  }

  private val PARAMETER_TYPE_DECORATOR_SERIALIZER: JSTypeStreamSerializer<JSParameterTypeDecorator> = object : JSTypeStreamSerializer<JSParameterTypeDecorator> {
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSParameterTypeDecorator {
      // Two flags precede the type, optional then rest, in the same order write uses.
      val isOptional = readBoolean(inputStream)
      val isRest = readBoolean(inputStream)
      val jsType = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)

      return JSParameterTypeDecoratorImpl(jsType, isOptional, isRest, true)
    }

    override fun write(value: JSParameterTypeDecorator, outputStream: StringBuilder) {
      writeBoolean(value.isOptional, outputStream)
      writeBoolean(value.isRest, outputStream)
      NULLABLE_TYPE_SERIALIZER.write(value.simpleType, outputStream)
    }
  }

  /**
   * These list serializers are built during object initialization and capture their element
   * serializer at that moment, so each must stay declared below the serializer it wraps, or it
   * would capture null.
   */
  @JvmField
  val TYPE_MEMBERS_SERIALIZER: JSTypeStreamSerializer<MutableList<JSRecordType.TypeMember>> = createListSerializer(TYPE_MEMBER_SERIALIZER)

  @JvmField
  val TYPES_SERIALIZER: JSTypeStreamSerializer<MutableList<JSType?>> = createListSerializer(NULLABLE_TYPE_SERIALIZER)

  @JvmField
  val PARAMETER_LIST = createListSerializer(PARAMETER_TYPE_DECORATOR_SERIALIZER)

  /** A list is written as its size, then its elements in order. */
  private fun <T> createListSerializer(elementSerializer: JSTypeStreamSerializer<T>): JSTypeStreamSerializer<MutableList<T>> =
    object : JSTypeStreamSerializer<MutableList<T>> {
      // Example: a two-element list of null types reads "2" and SEP, then two pairs of marker and
      // SEP. A negative size makes the ArrayList constructor throw IllegalArgumentException.
      override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): MutableList<T> {
        val size = readInt(inputStream)
        val result = ArrayList<T>(size)
        repeat(size) { result.add(elementSerializer.read(typeSource, inputStream)) }
        return result
      }

      override fun write(value: MutableList<T>, outputStream: StringBuilder) {
        writeInt(value.size, outputStream)
        // Elements are written back to back without separators between them, so each element
        // serializer must be self-delimiting, which all of the ones used here are.
        for (element in value) elementSerializer.write(element, outputStream)
      }
    }
}
