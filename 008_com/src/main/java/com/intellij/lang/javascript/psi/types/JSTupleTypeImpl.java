/*
 * Represents a tuple type as an ordered list of element types with three extras: a strict flag, a
 * readonly flag and the index where optional elements start (-1 when there are none). A trailing
 * `JSSpreadType` element stands for a rest part of unbounded length, and the length, index lookup,
 * prefix removal and assignability logic all handle it. The extra fields are appended after the
 * base serialized data. The tuple can be turned into an array type (`ReadonlyArray` when readonly)
 * of the elements' common type, and into a record type with one numbered property per element.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTupleTypeImpl extends JSCompositeTypeBaseImpl implements JSTupleType {
  private final boolean myStrict;
  private final boolean myReadonly;
  /**
   * Index of the first optional element, or -1 when none; `createType` and the constructors carry
   * it over unchanged.
   */
  private final int myFirstOptional;

  /**
   * @deprecated use {@link JSTupleTypeImpl#JSTupleTypeImpl(JSTypeSource, Collection, boolean, int, boolean)} instead
   */
  @Deprecated
  public JSTupleTypeImpl(JSTypeSource source, Collection<? extends JSType> types, boolean isStrict, int firstOptional) {
    this(source, types, isStrict, firstOptional, false);
  }

  public JSTupleTypeImpl(JSTypeSource source,
                         Collection<? extends JSType> types,
                         boolean isStrict,
                         int firstOptional,
                         boolean readonly) {
    super(source, types);
    myStrict = isStrict;
    myFirstOptional = firstOptional;
    myReadonly = readonly;
  }

  /**
   * Reads strict, readonly and optional start in exactly the order `serialize` writes them.
   */
  protected JSTupleTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    myStrict = JSTypeSerializer.readBoolean(inputStream);
    myReadonly = JSTypeSerializer.readBoolean(inputStream);
    myFirstOptional = JSTypeSerializer.readInt(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myStrict, outputStream);
    JSTypeSerializer.writeBoolean(myReadonly, outputStream);
    JSTypeSerializer.writeInt(myFirstOptional, outputStream);
  }

  @NotNull
  @Override
  protected String getTypeSeparator() {
    return ",";
  }

  @Override
  public int getOptionalStart() {
    return myFirstOptional;
  }

  /**
   * An explicit optional start is itself the minimum length; otherwise a trailing spread does not
   * count, e.g. [string, ...number[]] with -1 gives 1.
   */
  public int getMinLength() {
    final List<JSType> types = getTypes();
    final JSType lastType = ContainerUtil.getLastItem(types);
    if (myFirstOptional != -1) {
      return myFirstOptional;
    }
    return lastType instanceof JSSpreadType ? types.size() - 1 : types.size();
  }

  @Override
  public int getMaxLength() {
    final List<JSType> types = getTypes();
    final JSType lastType = ContainerUtil.getLastItem(types);
    // A trailing spread makes the length unbounded, reported as `Integer.MAX_VALUE`.
    return lastType instanceof JSSpreadType ? Integer.MAX_VALUE : types.size();
  }

  @Override
  public boolean isReadonly() {
    return myReadonly;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("[");
    super.buildTypeTextImpl(format, builder);
    builder.append("]");
  }

  @Override
  protected boolean areTypesPresentablyEquivalent(JSType t, JSType type, ProcessingContext c) {
    // Returns false for every pair, so no two element types are treated as presentably equivalent
    // when the text is built.
    return false;
  }

  @Override
  protected void buildNestedTypePresentation(@NotNull JSType t,
                                             @NotNull TypeTextFormat format,
                                             @NotNull JSTypeTextBuilder builder) {
    // In presentable text a null element is printed as "*".
    if (format == TypeTextFormat.PRESENTABLE && t instanceof JSNullType) {
      builder.append("*");
    }
    else {
      super.buildNestedTypePresentation(t, format, builder);
    }
  }

  @NotNull
  @Override
  protected String getTypeSeparatorForTypeText(@NotNull TypeTextFormat format) {
    return ", ";
  }

  @NotNull
  @Override
  protected JSType createType(@NotNull List<JSType> transformedTypes, @NotNull JSTypeSource newSource, boolean simplify) {
    // Keeps the strict, readonly and optional-start values of this tuple; the simplify flag is not
    // used.
    return new JSTupleTypeImpl(newSource, transformedTypes, myStrict, myFirstOptional, myReadonly);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    // Strict tuples first compare the common prefix element by element, unwrapping this tuple's
    // spread to its component type.
    if (myStrict && type instanceof JSTupleType) {
      List<JSType> types = ((JSTupleType)type).getTypes();
      List<JSType> currentTypes = getTypes();
      int min = Math.min(types.size(), currentTypes.size());
      for (int i = 0; i < min; i++) {
        JSType currentType = currentTypes.get(i);
        if (currentType instanceof JSSpreadType) {
          currentType = ((JSSpreadType)currentType).getComponentType();
        }
        JSType elementType = types.get(i);
        if (!currentType.isDirectlyAssignableType(elementType, context)) {
          return false;
        }
      }

      if (currentTypes.size() < types.size()) {
        JSType lastItem = ContainerUtil.getLastItem(currentTypes);
        // When the source has more elements and this tuple has no trailing spread, the extra
        // elements are accepted only outside TypeScript.
        if (!(lastItem instanceof JSSpreadType)) {
          return !isTypeScript();
        } else {
          // Accepts a source exactly one element longer that itself ends in a spread, e.g. target
          // [a, ...b[]] and source [x, y, ...z[]].
          if (currentTypes.size() - types.size() + 1 == 0 &&
              ContainerUtil.getLastItem(types) instanceof JSSpreadType) {
            return true;
          }
          // Otherwise each extra source element from index min on must be assignable to the
          // component of this tuple's spread.
          return !isTypeScript() || checkWithSpreads(context, types, min, ((JSSpreadType)lastItem).getComponentType(), false);
        }
      } else if (types.size() < currentTypes.size()) {
        JSType lastItem = ContainerUtil.getLastItem(types);
        if (!(lastItem instanceof JSSpreadType)) {
          // A shorter source without a spread fits if this tuple's optional part starts at or
          // before its length (target [a, b?] with start 1, source [a]: 1 >= 1), or if this tuple
          // is one longer and ends in a spread.
          return myFirstOptional != -1 && min >= myFirstOptional
                 || types.size() - currentTypes.size() + 1 == 0 &&
                    ContainerUtil.getLastItem(currentTypes) instanceof JSSpreadType;
        } else {
          JSType componentType = ((JSSpreadType)lastItem).getComponentType();
          // A shorter source ending in a spread must have its component accepted by each remaining
          // target element.
          return checkWithSpreads(context, currentTypes, min, componentType, true);
        }
      }

      // Equal lengths need only the prefix check above.
      return true;
    }

    return super.isDirectlyAssignableTypeImpl(type, context);
  }

  /**
   * Walks the list from min, unwrapping spreads. When currentIsGreater is true, each list element
   * must accept the component type; when false, the component type must accept each list element.
   */
  private static boolean checkWithSpreads(@NotNull ProcessingContext context,
                                          @NotNull List<JSType> currentTypes,
                                          int min,
                                          @NotNull JSType componentType,
                                          boolean currentIsGreater) {
    for (int i = min; i < currentTypes.size(); i++) {
      JSType currentType = currentTypes.get(i);
      if (currentType instanceof JSSpreadType) {
        currentType = ((JSSpreadType)currentType).getComponentType();
      }
      if (!(currentIsGreater ? currentType : componentType).isDirectlyAssignableType(currentIsGreater ? componentType : currentType, context)) {
        return false;
      }
    }
    return true;
  }

  @Override
  @Nullable
  public JSType getTypeByIndex(int index) {
    if (index < 0) return null;

    List<JSType> types = getTypes();
    int lastIndex = types.size() - 1;
    if (index <= lastIndex) {
      JSType type = types.get(index);
      // An index at or past a trailing spread resolves to its component, e.g. [string,
      // ...number[]] gives number for index 1 and for index 5.
      if (index == lastIndex && type instanceof JSSpreadType) {
        return((JSSpreadType)type).getComponentType();
      }
      return type;
    }

    if (lastIndex >= 0) {
      JSType lastType = types.get(lastIndex);
      if (lastType instanceof JSSpreadType) {
        return ((JSSpreadType)lastType).getComponentType();
      }
    }
    return null;
  }

  @Override
  public boolean hasTypeByIndex(int index) {
    if (index < 0) return false;

    List<JSType> types = getTypes();
    int lastIndex = types.size() - 1;
    if (index <= lastIndex) {
      return true;
    }

    if (lastIndex >= 0) {
      // Indexes past the end exist only when the tuple ends in a spread.
      return (types.get(lastIndex) instanceof JSSpreadType);
    }
    return false;
  }

  @Override
  @Nullable
  public JSType excludePrefix(int n) {
    if (n <= 0) {
      return this;
    }
    List<JSType> types = getTypes();
    int lastIndex = types.size() - 1;
    // Dropping at least all elements leaves only the trailing spread, with no optional start, or
    // null; e.g. [a, ...b[]] with n = 2 or n = 5 gives [...b[]].
    if (n > lastIndex) {
      if (lastIndex >= 0) {
        JSType lastType = types.get(lastIndex);
        if (lastType instanceof JSSpreadType) {
          return new JSTupleTypeImpl(getSource(), ContainerUtil.createMaybeSingletonList(lastType), myStrict, -1, myReadonly);
        }
      }
      return null;
    }

    List<JSType> types1 = types.subList(n, types.size());
    // The optional start is shifted down by n (not below 0) and dropped to -1 if it falls outside the remaining list.
    return new JSTupleTypeImpl(getSource(), types1, myStrict,
                               myFirstOptional != -1 && myFirstOptional - n < types1.size() ? Math.max(0, myFirstOptional - n) : -1,
                               myReadonly);
  }

  @NotNull
  @Override
  protected JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType type,
                                                                           @NotNull ProcessingContext context) {
    JSTypeCastUtil.AssignableResult result = super.isDirectlyAssignableTypeCommon(type, context);
    // A strict result from the base check is returned as is. Otherwise assignability is retried
    // against the array form, and that answer is marked strict.
    if (result.isStrict()) {
      return result;
    }

    return JSTypeCastUtil.toStrictAssignable(toArrayType(true).isDirectlyAssignableType(type, context));
  }

  @NotNull
  @Override
  public final JSType toArrayType(boolean resolve) {
    // With resolve the result goes through `substitute()`; without it the array type is built
    // without resolving element types.
    return resolve ? this.substitute() : toArrayImpl(false);
  }

  @NotNull
  private JSType toArrayImpl(boolean resolve) {
    JSTypeSource source = getSource();
    List<JSType> types = getTypes();
    Collection<JSTypeUtils.TypeProvider> typeProviders = ContainerUtil.map(types, type -> () -> type);
    JSType commonType = JSTypeUtils.getCommonType(typeProviders, source.getSourceElement(), resolve);
    // A null common type, as for an empty or all-null tuple, becomes any.
    if (commonType instanceof JSNullType) commonType = JSAnyType.get(source.getSourceElement(), false);

    // Readonly tuples become `ReadonlyArray` of the common type; others become a plain array of
    // it.
    return myReadonly ?
           new JSGenericTypeImpl(source, JSNamedTypeFactory.createType("ReadonlyArray", source, JSTypeContext.INSTANCE),
                                 commonType) :
           new JSArrayTypeImpl(commonType, source);
  }
    
  @Override
  @NotNull
  protected JSType substituteCompositeImpl() {
    return toArrayImpl(true);
  }

  @Override
  protected boolean useCacheForRecordType() {
    // The record form is cached instead of being rebuilt on every request.
    return true;
  }
  
  @Override
  @NotNull
  protected JSRecordType asRecordTypeNoCache() {
    JSRecordType jsRecordType = super.asRecordTypeNoCache();

    List<JSRecordType.TypeMember> newMembers = new ArrayList<>(jsRecordType.getTypeMembers());

    List<JSType> types = getTypes();

    // Adds properties "0", "1", … after the base members, one per element; a spread element is
    // added as is.
    for (int i = 0; i < types.size(); i++) {
      newMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(String.valueOf(i), types.get(i), false));
    }

    return new JSRecordTypeImpl(jsRecordType.getSource(), newMembers);
  }

  @Nullable
  public JSQualifiedName getQualifiedName() {
    // Reports the qualified name "Array" whether or not the tuple is readonly.
    return JSQualifiedNameImpl.create("Array", null);
  }

  @Override
  @NotNull
  public String getDefaultValue() {
    // Joins each element's default value with commas inside brackets, e.g. [a, b] gives "[" +
    // default(a) + "," + default(b) + "]", and an empty tuple gives "[]".
    StringBuilder sb = new StringBuilder("[");
    List<JSType> types = getTypes();
    int size = types.size();
    int i = 0;
    for (JSType jsType : types) {
      sb.append(JSTypeUtils.defaultValueOfType(jsType));
      if (i < size - 1) {
        sb.append(",");
      }
      ++i;
    }
    sb.append("]");
    return sb.toString();
  }
}
