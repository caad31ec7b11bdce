/*
 * Describes array types that can present themselves as a generic Array type, with an element type
 * that is null by default. The nested builder converts both ways: it wraps an element type as
 * Array of that element, and it turns back into an array type any generic whose base is a
 * primitive array type with exactly one argument.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSArrayType extends JSNamespace, JSUtilType {
  @NotNull
  JSGenericTypeImpl asGenericType();

  @Nullable
  default JSType getType() {
    return null;
  }

  class GenericArrayBuilder {
    @NotNull
    public static JSGenericTypeImpl getGenericType(@NotNull JSType sourceType, @NotNull JSType generic) {
      // The new generic and its Array base both reuse the source type's source.
      final JSTypeSource source = sourceType.getSource();
      return getGenericType(generic, source);
    }

    @NotNull
    private static JSGenericTypeImpl getGenericType(@NotNull JSType generic, JSTypeSource source) {
      return new JSGenericTypeImpl(source, JSNamedTypeFactory.createType("Array", source, JSContext.INSTANCE), generic);
    }

    @Contract("!null -> !null")
    public static JSType asArrayIfGenericType(@Nullable JSType sourceType) {
      if (!(sourceType instanceof JSGenericTypeImpl)) {
        return sourceType;
      }
      JSGenericTypeImpl genericType = (JSGenericTypeImpl)sourceType;
      JSType type = genericType.getType();
      // For example, a generic with two arguments, or one whose base is not a primitive array
      // type, is returned unchanged.
      if (type instanceof JSPrimitiveArrayType && genericType.getArguments().size() == 1) {
        return  new JSArrayTypeImpl(genericType.getArguments().get(0), sourceType.getSource());
      }
      return sourceType;
    }
  }
}
