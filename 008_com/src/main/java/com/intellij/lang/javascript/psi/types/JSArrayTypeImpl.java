/*
 * Models an array type "T[]" whose element type sits in one non-null field. It falls back to the
 * language's any type when no element is given. Serialization writes the base data and then the
 * element type, and the stream constructor reads them back in that same order. Assignability
 * compares element types with other arrays and with one-argument generics over the primitive array
 * type, and accepts primitive array types outright. Other cases go through a generic form that
 * asGenericType caches per instance, and transforms build a new array only when the element type
 * actually changes.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSArrayTypeImpl extends JSTypeBaseImpl implements JSArrayType, JSType.CompositeStructure {
  private static final LocalTypeKey GENERIC_ARRAY_KEY = createLocalTypeKey("js.array.generic.type");
  @NotNull
  private final JSType myType;

  public JSArrayTypeImpl(@Nullable final JSType type, @NotNull JSTypeSource typeSource) {
    super(typeSource);
    // A null element becomes the any type of the source's language, so myType is never null and no
    // later call on it needs a null check.
    this.myType = type != null ? type : JSAnyType.getWithLanguage(typeSource.getLanguage(), false);
  }

  protected JSArrayTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource);
    // The base constructor reads its part of the stream first, so the element type read here must
    // come right after it, mirroring serialize.
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(typeSource, inputStream);
  }


  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }

  @Override
  @NotNull
  public JSGenericTypeImpl asGenericType() {
    // The generic form is built once and stored under GENERIC_ARRAY_KEY, so repeated assignability
    // checks reuse it; the cast relies on the builder returning a JSGenericTypeImpl.
    JSGenericTypeImpl localCachedType = (JSGenericTypeImpl)getLocalCachedType(
      () -> GenericArrayBuilder.getGenericType(this, myType), GENERIC_ARRAY_KEY);

    return localCachedType;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull final TypeTextFormat format,
                                   @NotNull final JSTypeTextBuilder builder) {
    // For ECMA types in code format the element type is dropped and only "Array" is written.
    if (format == TypeTextFormat.CODE && isEcma()) {
      builder.append("Array");
      return;
    }


    // handle Array types
    boolean wrapInBrackets = JSTypeUtils.isNeedWrapTypeForSerialization(myType);

    // Parentheses keep the "[]" suffix applied to the whole element, e.g. an element printed as "A
    // | B" gives "(A | B)[]" rather than "A | B[]".
    if (wrapInBrackets) {
      builder.append("(");
    }

    myType.buildTypeText(format, builder);

    if (wrapInBrackets) {
      builder.append(")");
    }

    builder.append("[]");
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Mixing in the class keeps this hash apart from other type classes whose children hash the
    // same way.
    return Objects.hash(getClass(), myType.resolvedHashCode());
  }

  @Override
  @Nullable
  public JSClass resolveClass() {
    // Only ECMA types resolve to a class; anything found under "Array" that is not a JSClass also
    // gives null.
    if (!isEcma()) return null;
    PsiElement clazz = JSResolveUtil.findType("Array", getScope(), true);
    return clazz instanceof JSClass ? (JSClass)clazz : null;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull final JSType elementType,
                                                 @NotNull final ProcessingContext processingContext) {
    if (elementType instanceof JSArrayTypeImpl) {
      return myType.isDirectlyAssignableType(((JSArrayTypeImpl)elementType).getType(), processingContext);
    }
    else if (elementType instanceof JSGenericTypeImpl) {
      final JSGenericTypeImpl genericType = (JSGenericTypeImpl)elementType;

      // A generic over the primitive array type with exactly one argument is treated like another
      // T[], comparing this element with that argument.
      if (isGenericArray(genericType)) {
        return myType.isDirectlyAssignableType(genericType.getArguments().get(0), processingContext);
      }

      // Any other generic is checked against this array's own generic form.
      return asGenericType().isDirectlyAssignableType(elementType, processingContext);
    }
    else if (elementType instanceof JSPrimitiveArrayType) {
      return true;
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @NotNull
  @Override
  protected JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(
    @NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSTypeCastUtil.AssignableResult super_result = super.isDirectlyAssignableTypeCommon(elementType, processingContext);
    // A strict result from the base check is kept; otherwise the generic form decides and its
    // answer is turned into a strict result.
    if (super_result.isStrict()) {
      return super_result;
    }

    return JSTypeCastUtil.toStrictAssignable(asGenericType().isDirectlyAssignableType(elementType, processingContext));
  }

  @Override
  @Nullable
  public JSQualifiedName getQualifiedName() {
    return JSQualifiedNameImpl.create("Array", null);
  }

  public static boolean isGenericArray(final JSGenericTypeImpl genericType) {
    return genericType.getType() instanceof JSPrimitiveArrayType && genericType.getArguments().size() == 1;
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    // Callers pass a type of this same class, so the cast holds and equivalence comes down to the
    // element types.
    return myType.isEquivalentTo(((JSArrayTypeImpl)type).getType(), processingContext, allowResolve);
  }

  @Override
  @NotNull
  public JSType getType() {
    return myType;
  }

  @Override
  @NotNull
  protected JSType copyTypeHierarchy(@NotNull final Function<JSType, JSType> childTransform) {
    JSType oldComponentType = getType();
    JSType newComponentType = JSTypeUtils.transformTypeHierarchySafe(oldComponentType, childTransform);
    // Returning this when the element is unchanged keeps identity and avoids a needless copy.
    if (oldComponentType == newComponentType) return this;

    return new JSArrayTypeImpl(newComponentType, getSource());
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSArrayTypeImpl(getType(), source);
  }

  @Override
  @NotNull
  public String getDefaultValue() {
    return "[]";
  }
}
