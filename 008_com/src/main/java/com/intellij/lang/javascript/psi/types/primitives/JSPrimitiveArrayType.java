/*
 * Models the untyped built-in Array type. It prints as "Array", uses the empty array literal as
 * its default value, and decides which types may be assigned to it. Assignability is checked in
 * two layers. The boolean check accepts null, concrete array types and generic wrappers over
 * either, and otherwise defers to the superclass. The result-based check keeps strict superclass
 * answers and refines non-strict ones by comparing named types through the type helper.
 * asGenericType re-expresses this type as a generic array whose type argument is the any type.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

/**
 * Array.
 *
 */
public final class JSPrimitiveArrayType extends JSSpecialNamedTypeImpl implements JSArrayType {
  public JSPrimitiveArrayType(@NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
  }

  public JSPrimitiveArrayType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Array");
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    // Null and every JSArrayTypeImpl are accepted without looking at element types, so this
    // untyped Array accepts typed arrays directly.
    if (type instanceof JSNullType || type instanceof JSArrayTypeImpl) return true;

    // A generic whose base type is this class or an array type impl is also accepted, whatever its
    // type arguments are.
    if (type instanceof JSGenericTypeImpl) {
      JSType genType = ((JSGenericTypeImpl)type).getType();
      if ((genType instanceof JSPrimitiveArrayType) || (genType instanceof JSArrayTypeImpl)) return true;
    }

    return super.isDirectlyAssignableTypeImpl(type, context);
  }

  @Override
  @NotNull
  protected JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType type, @NotNull ProcessingContext context) {
    // A strict superclass result is returned as is; only a non-strict one is refined below.
    JSTypeCastUtil.AssignableResult res = super.isDirectlyAssignableTypeCommon(type, context);
    if (res.isStrict()) return res;

    JSType genType;
    // The assignment inside the condition captures the generic's base type, so it is cast to
    // JSNamedType only after the instanceof test passes.
    if ((type instanceof JSGenericTypeImpl) &&
        ((genType = ((JSGenericTypeImpl)type).getType()) instanceof JSNamedType)) {
      return JSTypeCastUtil.toStrictAssignable(getTypeHelper().areNamedTypesAssignable(this, ((JSNamedType)genType), context));
    }
    else if (type instanceof JSTypeImpl) {
      // the arguments object is accepted where an array is expected
      if ("IArguments".equals(type.getResolvedTypeText())) return JSTypeCastUtil.AssignableResult.ASSIGNABLE;
      // Any other JSTypeImpl is compared by name against this type, and the helper's verdict
      // becomes a strict result.
      return JSTypeCastUtil.toStrictAssignable(getTypeHelper().areNamedTypesAssignable(this, (JSNamedType)type, context));
    }
    // All other types keep the superclass's non-strict result.
    return res;
  }

  @Override
  @NotNull
  public JSGenericTypeImpl asGenericType() {
    // The any type is taken for the language of this type's source and passed as the generic's
    // type argument.
    return GenericArrayBuilder.getGenericType(this, JSAnyType.getWithLanguage(getSource().getLanguage(), false));
  }

  @Override
  @NotNull
  public String getDefaultValue() {
    return "[]";
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The copy keeps the current type context and replaces only the source.
    return new JSPrimitiveArrayType(source, getTypeContext());
  }
}
