package com.intellij.lang.javascript.psi.types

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
import java.text.CharacterIterator

/*
 * The readers JSTypeSerializer registers: each reads, from the stream, what the type's serialize wrote (the types
 * that write nothing are made from the source alone).
 */
internal fun jsAnyTypeReader(s: JSTypeSource, i: CharacterIterator) = JSAnyType.deserialize(i)
/**
 * Reads nothing from the stream. Only the source's language is kept: TS sources get the shared
 * instance that prints "unknown", all others the one that prints "?".
 */
internal fun jsUnknownTypeReader(s: JSTypeSource, i: CharacterIterator) = if (s.language == JSTypeSource.SourceLanguage.TS) JSUnknownType.TS_INSTANCE else JSUnknownType.JS_INSTANCE
/**
 * These four read nothing, so their serialize must write nothing. A character written there would
 * be taken as the start of the next type read from the same stream.
 */
internal fun jsNullTypeReader(s: JSTypeSource, i: CharacterIterator) = JSNullType(s)
internal fun jsUndefinedTypeReader(s: JSTypeSource, i: CharacterIterator) = JSUndefinedType(s)
internal fun jsVoidTypeReader(s: JSTypeSource, i: CharacterIterator) = JSVoidType(s)
internal fun jsThisTypeReader(s: JSTypeSource, i: CharacterIterator) = JSThisType(s)
/**
 * From here on, each constructor reads its own part of the shared iterator. If one stops short of
 * its part or reads past it, every type read after it is misaligned.
 */
internal fun jsBooleanTypeReader(s: JSTypeSource, i: CharacterIterator) = JSBooleanType(s, i)
internal fun jsIntTypeReader(s: JSTypeSource, i: CharacterIterator) = JSIntType(s, i)
internal fun jsNumberTypeReader(s: JSTypeSource, i: CharacterIterator) = JSNumberType(s, i)
internal fun jsBigIntTypeReader(s: JSTypeSource, i: CharacterIterator) = JSBigIntType(s, i)
internal fun jsObjectTypeReader(s: JSTypeSource, i: CharacterIterator) = JSObjectType(s, i)
internal fun jsPrimitiveArrayTypeReader(s: JSTypeSource, i: CharacterIterator) = JSPrimitiveArrayType(s, i)
internal fun jsPrimitiveFunctionTypeReader(s: JSTypeSource, i: CharacterIterator) = JSPrimitiveFunctionType(s, i)
internal fun jsStringTypeReader(s: JSTypeSource, i: CharacterIterator) = JSStringType(s, i)
internal fun jsSymbolTypeReader(s: JSTypeSource, i: CharacterIterator) = JSSymbolType(s, i)
internal fun jsUintTypeReader(s: JSTypeSource, i: CharacterIterator) = JSUintType(s, i)
/**
 * Evaluable types are rebuilt with the source passed in here. The element or file they are
 * evaluated against comes from that source, not from the stream.
 */
internal fun jsApplyCallTypeReader(s: JSTypeSource, i: CharacterIterator) = JSApplyCallType(s, i)
internal fun jsApplyNewTypeReader(s: JSTypeSource, i: CharacterIterator) = JSApplyNewType(s, i)
internal fun jsApplyTypeofTypeReader(s: JSTypeSource, i: CharacterIterator) = JSApplyTypeofType(s, i)
internal fun jsArrayTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSArrayTypeImpl(s, i)
internal fun jsBooleanLiteralTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSBooleanLiteralTypeImpl(s, i)
internal fun jsCompositeTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSCompositeTypeImpl(s, i)
internal fun jsIntersectionTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSIntersectionTypeImpl(s, i)
internal fun jsDecoratedTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSDecoratedTypeImpl(s, i)
internal fun jsDestructuringTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSDestructuringTypeImpl(s, i)
internal fun jsFreshObjectLiteralTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSFreshObjectLiteralTypeImpl(s, i)
internal fun jsFunctionTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSFunctionTypeImpl(s, i)
internal fun jsGenericParameterImplReader(s: JSTypeSource, i: CharacterIterator) = JSGenericParameterImpl(s, i)
internal fun jsGenericTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSGenericTypeImpl(s, i)
internal fun jsNamedTypeSubstitutorTypeReader(s: JSTypeSource, i: CharacterIterator) = JSNamedTypeSubstitutorType(s, i)
internal fun jsIterableComponentTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSIterableComponentTypeImpl(s, i)
internal fun jsRestTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSRestTypeImpl(s, i)
internal fun jsLocalNamedTypeReader(s: JSTypeSource, i: CharacterIterator) = JSLocalNamedType(s, i)
internal fun jsExtendingTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSExtendingTypeImpl(s, i)
internal fun jsNumberLiteralTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSNumberLiteralTypeImpl(s, i)
internal fun jsBigIntLiteralTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSBigIntLiteralTypeImpl(s, i)
internal fun jsRecordTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSRecordTypeImpl(s, i)
internal fun jsReferenceTypeReader(s: JSTypeSource, i: CharacterIterator) = JSReferenceType(s, i)
internal fun jsQualifiedReferenceTypeReader(s: JSTypeSource, i: CharacterIterator) = JSQualifiedReferenceType(s, i)
internal fun jsRequireCallExpressionTypeReader(s: JSTypeSource, i: CharacterIterator) = JSRequireCallExpressionType(s, i)
internal fun jsSimpleRecordTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSSimpleRecordTypeImpl(s, i)
internal fun jsStringLiteralTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSStringLiteralTypeImpl(s, i)
internal fun jsTupleTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSTupleTypeImpl(s, i)
internal fun jsTypeofTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSTypeofTypeImpl(s, i)
internal fun jsUniqueSymbolTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSUniqueSymbolTypeImpl(s, i)
internal fun jsTopLevelNamespaceReader(s: JSTypeSource, i: CharacterIterator) = JSTopLevelNamespace(s, i)
internal fun jsSpreadTypeImplReader(s: JSTypeSource, i: CharacterIterator) = JSSpreadTypeImpl(s, i)
/**
 * Only a range comes back from the stream. It points to an expression only while the source's file
 * still has the same text.
 */
internal fun jsReturnedExpressionTypeReader(s: JSTypeSource, i: CharacterIterator) = JSReturnedExpressionType(s, i)
