/*
 * Turns a type name string into one of the built-in primitive or special type objects, and gives
 * those types shared class resolution, assignability, hashing and naming. The static
 * getSpecialType is the entry point. Lowercase primitive names give the primitive form.
 * Capitalized names, after optional JSDoc capitalization, give the wrapper or object form. Some
 * names are accepted only for TypeScript sources and others only for non-TypeScript ones.
 * Instances compare with other special named types by equivalence and mix a scope id from the type
 * helper into their hash.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType;
import com.intellij.lang.javascript.psi.types.primitives.JSUintType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Logic shared for primitive, reference to ECMAScript classes and TypeScript primitive types (number, string, etc).
 */
public abstract class JSSpecialNamedTypeImpl extends JSNamedType implements JSUtilType {

  protected JSSpecialNamedTypeImpl(@NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
  }

  protected JSSpecialNamedTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  /**
   * Returns null for any name no branch matches, so callers must handle names that are not special
   * types.
   */
  @Nullable
  static JSType getSpecialType(String typeString, JSTypeSource source, JSTypeContext staticOrInstance, boolean isFromJSDoc) {
    // Exact lowercase primitive names are matched before any capitalization, so "string" gives a
    // JSStringType built with true while "String" falls through and gets false.
    switch (typeString) {
      case "string":
        return new JSStringType(true, source, staticOrInstance);
      case "number":
        return new JSNumberType(true, source, staticOrInstance);
      case "boolean":
        return new JSBooleanType(true, source, staticOrInstance);
      case "symbol":
        return new JSSymbolType(true, source, staticOrInstance);
      case "bigint":
        return new JSBigIntType(true, source, staticOrInstance);
      default:
        // For JSDoc sources the name goes through doCapitalizeCommentTypeIfNeeded before the
        // second switch; other sources are matched exactly as written.
        String typeStringUnified = isFromJSDoc ? JSDocumentationUtils.doCapitalizeCommentTypeIfNeeded(typeString) : typeString;
        switch (typeStringUnified) {
          case "String":
            return new JSStringType(false, source, staticOrInstance);
          case "Number":
            return new JSNumberType(false, source, staticOrInstance);
          case "Boolean":
            return new JSBooleanType(false, source, staticOrInstance);
          case "Symbol":
            return new JSSymbolType(false, source, staticOrInstance);
          case "BigInt":
            return new JSBigIntType(false, source, staticOrInstance);
          case "Object":
            return new JSObjectType(source, staticOrInstance);
          case "Array":
            return new JSPrimitiveArrayType(source, staticOrInstance);
          case "unique symbol":
            return new JSUniqueSymbolTypeImpl(source, staticOrInstance, false);
          case "null":
            return new JSNullType(source);
          case "undefined":
            return new JSUndefinedType(source);
          case "void":
            return new JSVoidType(source);
          default:
            // "this" becomes a JSThisType only for JSDoc sources; elsewhere it continues to the
            // checks below.
            if (isFromJSDoc && "this".equals(typeStringUnified)) {
              return new JSThisType(source);
            }
            if (JSCommonTypeNames.FUNCTION_CLASS_NAMES.contains(typeStringUnified)) {
              return new JSPrimitiveFunctionType(source, staticOrInstance);
            }
            // For non-TypeScript sources "int" and "Integer" are compared against the original
            // string but "uint" against the unified one. If none match, primitiveType stays null
            // and is returned, so the TypeScript-only names below are never tried for these
            // sources.
            if (!source.isTypeScript()) {
              JSType primitiveType = null;
              if ("int".equals(typeString)) {
                primitiveType = new JSIntType(true, source, staticOrInstance);
              }
              if ("Integer".equals(typeString)) {
                primitiveType = new JSIntType(false, source, staticOrInstance);
              }
              if ("uint".equals(typeStringUnified)) {
                primitiveType = new JSUintType(source, staticOrInstance);
              }
              return primitiveType;
            }
            else {
              // TypeScript-only names; any other name leaves this switch and reaches the final
              // null return.
              switch (typeStringUnified) {
                case "never":
                  return new TypeScriptNeverJSTypeImpl(source);
                case "unknown":
                  // Returns one shared instance, so the given source and context are not used for
                  // "unknown".
                  return JSUnknownType.TS_INSTANCE;
                case "object":
                  return new TypeScriptObjectJSTypeImpl(source, staticOrInstance);
              }
            }
        }
    }
    return null;
  }

  @Override
  public JSClass resolveClass() {
    // Only ECMA types resolve to a class. The name is capitalized if needed and looked up in this
    // type's scope, and anything found that is not a JSClass gives null.
    if (!isEcma()) return null;
    PsiElement clazz = JSResolveUtil.findType(JSDocumentationUtils.doCapitalizeCommentTypeIfNeeded(getResolvedTypeText()), getScope(), isEcma());
    return clazz instanceof JSClass ? (JSClass)clazz : null;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Another special named type is assignable only when equivalent, so number and string are
    // never assignable to each other here and the superclass check is skipped.
    if (elementType instanceof JSSpecialNamedTypeImpl) return isEquivalentTo(elementType, processingContext); // Object, number, string, etc
    if (elementType instanceof JSResolvableType) {
      JSResolvedTypeInfo resolvedType = ((JSResolvableType)elementType).resolveType();
      // A resolvable type that resolves to an enum is assignable only when this is a number type;
      // every other special type rejects it.
      if (resolvedType.isEnum()) {
        return this instanceof JSNumberType; // TODO: Enum is subclass of Number or add cast?
      }
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @NotNull
  @Override
  protected JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A strict result from the superclass is kept. Otherwise, for a JSTypeImpl element the type
    // helper's named-type assignability decides, and its result is turned into a strict one.
    JSTypeCastUtil.AssignableResult assignableResult = super.isDirectlyAssignableTypeCommon(elementType, processingContext);
    if (assignableResult.isStrict()) return assignableResult;
    return elementType instanceof JSTypeImpl ? JSTypeCastUtil.toStrictAssignable(getTypeHelper().areNamedTypesAssignable(this, (JSNamedType)elementType, processingContext)) : assignableResult;
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Mixing in the helper's scope id lets types with the same name but different scope ids hash
    // differently.
    Object id = getTypeHelper().getScopeId(this);
    return Objects.hash(id, super.resolvedHashCodeImpl());
  }


  @NotNull
  @Override
  public JSQualifiedName getQualifiedName() {
    // The qualified name is parsed from the resolved type text, not from the text as written.
    String text = getTypeText(TypeTextFormat.RESOLVED);
    return JSQualifiedNameImpl.fromQualifiedName(text);
  }
}
