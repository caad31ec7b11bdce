/*
 * Collects data gathered while indexing an element: implicit elements, typedef and base-type name
 * pairs, user strings, class and interface flags, and a symbol-index switch. Callers fill it
 * through the add, put and set methods and turn it into a structure with toStructure.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.openapi.util.Pair;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Auxiliary structure that is not part of code representation, but created during indexing.
 */
public interface JSElementIndexingData {
  /**
   * One registry instance shared by all implementations, since interface fields are implicitly
   * public, static and final.
   */
  JSUserStringsRegistry ourUserStringKeysRegisty = new JSUserStringsRegistry();

  /**
   * The getters here are nullable, so callers must handle null as well as an empty collection or
   * map.
   */
  @Nullable Collection<JSImplicitElement> getImplicitElements();
  void addImplicitElement(@NotNull final JSImplicitElement implicitElement);

  void addAccessorsFromObjectLiteral(final @NotNull JSObjectLiteralExpression objectLiteralExpression);

  @Nullable Collection<Pair<String,String>> getTypedefs();
  void addTypedef(final String typeName, final String definition);

  @Nullable Collection<Pair<String,String>> getBaseTypes();
  void addBaseType(final @NotNull String classQualifiedName, final @NotNull String baseTypeName);

  void setIsClassExplicitly();
  void setIsInterfaceExplicitly();

  @Nullable Map<String, String> getUserStrings();
  void putUserString(final @NotNull String key, final @NotNull String value);

  JSElementIndexingDataStructure toStructure();

  boolean isEmpty();

  void setAddUnderlyingElementToSymbolIndex(boolean addUnderlyingElement);
  boolean addUnderlyingElementToSymbolIndex();
}
