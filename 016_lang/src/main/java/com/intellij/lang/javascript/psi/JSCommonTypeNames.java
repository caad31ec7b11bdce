/*
 * Collects the type and class names that type code compares as plain strings, plus prebuilt arrays
 * and immutable sets that group them. Capitalized entries are class names such as "String", and
 * lowercase entries are primitive type names such as "string", so the two spellings never match
 * each other. Every constant is an implicitly public static final interface field, and @NonNls
 * marks the strings as not meant for localization.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NonNls;

public interface JSCommonTypeNames {
  /**
   * The single character "*" is a different string from ANY_TYPE_NAME ("any"), so a comparison
   * against one does not match the other.
   */
  @NonNls String ANY_TYPE = "*";
  @NonNls String ARRAY_CLASS_NAME = "Array";
  @NonNls String READONLY_ARRAY_CLASS_NAME = "ReadonlyArray";
  @NonNls String NODE_LIST_ARRAY_CLASS_NAME = "NodeListOf";
  @NonNls String ARRAY_LIKE_CLASS_NAME = "ArrayLike";
  @NonNls String VECTOR_CLASS_NAME = "Vector";
  @NonNls String OBJECT_CLASS_NAME = "Object";
  @NonNls String STRING_CLASS_NAME = "String";
  @NonNls String STRING_TYPE_NAME = "string";
  @NonNls String REG_EXP_CLASS_NAME = "RegExp";
  @NonNls String REG_EXP_EXEC_ARRAY_CLASS_NAME = "RegExpExecArray";
  @NonNls String XML_CLASS_NAME = "XML";
  @NonNls String XML_LIST_CLASS_NAME = "XMLList";
  @NonNls String NUMBER_CLASS_NAME = "Number";
  @NonNls String NUMBER_TYPE_NAME = "number";
  @NonNls String SYMBOL_TYPE_NAME = "symbol";
  /**
   * A two-word name with a space inside, unlike the other type names here.
   */
  @NonNls String UNIQUE_SYMBOL_TYPE_NAME = "unique symbol";
  @NonNls String SYMBOL_CLASS_NAME = "Symbol";
  /**
   * The shared opening of ITERATOR_SYMBOL and ASYNC_ITERATOR_SYMBOL below; both computed symbol
   * keys start with it.
   */
  @NonNls String SYMBOL_NAME_PREFIX = "[Symbol.";
  @NonNls String FUNCTION_CLASS_NAME = "Function";
  @NonNls String CALLABLE_FUNCTION_CLASS_NAME = "CallableFunction";
  @NonNls String NEWABLE_FUNCTION_CLASS_NAME = "NewableFunction";
  @NonNls String FUNCTION_TYPE_NAME = "function";
  @NonNls String BOOLEAN_CLASS_NAME = "Boolean";
  @NonNls String BOOLEAN_TYPE_NAME = "boolean";
  @NonNls String VOID_TYPE_NAME = "void";
  @NonNls String ERROR_CLASS_NAME = "Error";
  @NonNls String ITERABLE_CLASS_NAME = "Iterable";
  @NonNls String ASYNC_ITERABLE_CLASS_NAME = "AsyncIterable";
  @NonNls String ITERABLE_ITERATOR_CLASS_NAME = "IterableIterator";
  @NonNls String ASYNC_ITERABLE_ITERATOR_CLASS_NAME = "AsyncIterableIterator";
  @NonNls String ITERATOR_CLASS_NAME = "Iterator";
  @NonNls String ASYNC_ITERATOR_CLASS_NAME = "AsyncIterator";
  @NonNls String INT_TYPE_NAME = "int";
  @NonNls String INTEGER_CLASS_NAME = "Integer";
  @NonNls String UINT_TYPE_NAME = "uint";
  @NonNls String NULL_TYPE_NAME = "null";
  @NonNls String UNDEFINED_TYPE_NAME = "undefined";
  @NonNls String ANY_TYPE_NAME = "any";
  @NonNls String UNKNOWN_TYPE_NAME = "unknown";
  @NonNls String WINDOW_TYPE_NAME = "Window";
  @NonNls String ARGUMENTS_TYPE_NAME = "IArguments";
  @NonNls String MAP_TYPE_NAME = "Map";
  @NonNls String WEAK_MAP_TYPE_NAME = "WeakMap";
  @NonNls String SET_TYPE_NAME = "Set";
  @NonNls String WEAK_SET_TYPE_NAME = "WeakSet";
  @NonNls String ITERATOR_SYMBOL = "[Symbol.iterator]";
  @NonNls String ASYNC_ITERATOR_SYMBOL = "[Symbol.asyncIterator]";
  @NonNls String PROMISE_CLASS_NAME = "Promise";
  @NonNls String PROMISELIKE_INTERFACE_NAME = "PromiseLike";
  @NonNls String NEVER_TYPE_NAME = "never";
  @NonNls String BIGINT_CLASS_NAME = "BigInt";
  @NonNls String BIGINT_TYPE_NAME = "bigint";
  @NonNls String OBJECT_TYPE_NAME = "object";
  @NonNls String CLASS_CLASS_NAME = "Class";
  @NonNls String TEMPLATE_STRINGS_ARRAY_CLASS_NAME = "TemplateStringsArray";
  @NonNls String IMPORT_META_CLASS_NAME = "ImportMeta";
  @NonNls String THIS_TYPE_NAME = "this";
  @NonNls String PICK_CLASS_NAME = "Pick";
  @NonNls String EXCLUDE_CLASS_NAME = "Exclude";

  /**
   * Fourteen capitalized class names; ReadonlyArray, Symbol, Iterable, Map and many other class
   * names declared above are not included.
   */
  String[] ALL_CLASSES = {
    ARRAY_CLASS_NAME,
    VECTOR_CLASS_NAME,
    OBJECT_CLASS_NAME,
    STRING_CLASS_NAME,
    REG_EXP_CLASS_NAME,
    XML_CLASS_NAME,
    XML_LIST_CLASS_NAME,
    PROMISE_CLASS_NAME,
    NUMBER_CLASS_NAME,
    FUNCTION_CLASS_NAME,
    CALLABLE_FUNCTION_CLASS_NAME,
    NEWABLE_FUNCTION_CLASS_NAME,
    BOOLEAN_CLASS_NAME,
    ERROR_CLASS_NAME
  };

  /**
   * ArrayUtil.mergeArrays returns a new array with the varargs names after ALL_CLASSES, giving 24
   * entries: the class names, then "*", void, uint, int, object, null, undefined, symbol, bigint
   * and object once more. Lowercase string, number and boolean are not among them.
   */
  String[] ALL = ArrayUtil.mergeArrays(ALL_CLASSES, ANY_TYPE, VOID_TYPE_NAME, UINT_TYPE_NAME, INT_TYPE_NAME, OBJECT_TYPE_NAME, NULL_TYPE_NAME,
                                       UNDEFINED_TYPE_NAME, SYMBOL_TYPE_NAME, BIGINT_TYPE_NAME, OBJECT_TYPE_NAME);

  /**
   * The three key types TypeScript's keyof operator can produce: string, number and symbol.
   */
  String[] KEYOF_TYPES = {STRING_TYPE_NAME, NUMBER_TYPE_NAME, SYMBOL_TYPE_NAME};
  /**
   * The eight result strings of the JavaScript typeof operator; null has no entry because typeof
   * null yields "object".
   */
  String[] TYPEOF_VALUES = {UNDEFINED_TYPE_NAME, OBJECT_TYPE_NAME, BOOLEAN_TYPE_NAME, NUMBER_TYPE_NAME, STRING_TYPE_NAME,
    FUNCTION_TYPE_NAME, SYMBOL_TYPE_NAME, BIGINT_TYPE_NAME};

  /**
   * The eleven ECMAScript typed-array constructor names, kept in an immutable set for membership
   * tests.
   */
  Set<String> TYPED_ARRAY_NAMES = ContainerUtil.immutableSet("Int8Array", "Uint8Array", "Uint8ClampedArray", "Int16Array",
                                                             "Uint16Array", "Int32Array", "Uint32Array", "Float32Array", "Float64Array",
                                                             "BigInt64Array", "BigUint64Array");

  Set<String> NON_REFERENCE_TYPES = ContainerUtil.immutableSet(VOID_TYPE_NAME, THIS_TYPE_NAME);

  /**
   * Function and its two variants, CallableFunction and NewableFunction, so a name test against
   * this set treats the three alike.
   */
  Set<String> FUNCTION_CLASS_NAMES = ContainerUtil.immutableSet(
    FUNCTION_CLASS_NAME, CALLABLE_FUNCTION_CLASS_NAME, NEWABLE_FUNCTION_CLASS_NAME
  );

  /**
   * Holds the same three names as FUNCTION_CLASS_NAMES plus Object, so a check against this set
   * also accepts the plain Object class.
   */
  Set<String> OBJECT_FUNCTION_CLASS_NAMES = ContainerUtil.immutableSet(
    FUNCTION_CLASS_NAME, CALLABLE_FUNCTION_CLASS_NAME, NEWABLE_FUNCTION_CLASS_NAME, OBJECT_CLASS_NAME
  );

  /**
   * Holds NodeListOf, ReadonlyArray and Array; the ArrayLike name declared above is not a member.
   */
  Set<String> ARRAY_LIKE_CLASSES = ContainerUtil.immutableSet(NODE_LIST_ARRAY_CLASS_NAME, READONLY_ARRAY_CLASS_NAME, ARRAY_CLASS_NAME);
}
