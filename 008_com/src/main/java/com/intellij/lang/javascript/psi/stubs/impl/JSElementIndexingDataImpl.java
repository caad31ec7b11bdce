package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingDataStructure;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The indexing data the framework indexing handlers collect for an element (a call: FrameworkIndexingHandler.processCallExpression).
 */
public class JSElementIndexingDataImpl implements JSElementIndexingData {
  /**
   * Each collection stays null until its first add, so unused data allocates nothing and the
   * getters return null rather than an empty collection.
   */
  private List<JSImplicitElement> myImplicitElements;
  private List<Pair<String, String>> myTypedefs;
  private List<Pair<String, String>> myBaseTypes;
  private Map<String, String> myUserStrings;
  private boolean myIsClass;
  private boolean myIsInterface;
  private boolean myAddUnderlyingElementToSymbolIndex;

  @Nullable
  @Override
  public Collection<JSImplicitElement> getImplicitElements() {
    return myImplicitElements;
  }

  @Override
  public void addImplicitElement(@NotNull JSImplicitElement implicitElement) {
    // Duplicates are kept, so the same element added twice is listed twice.
    if (myImplicitElements == null) myImplicitElements = new ArrayList<>();
    myImplicitElements.add(implicitElement);
  }

  /** No handler here adds an object literal's accessors as implicit elements. */
  @Override
  public void addAccessorsFromObjectLiteral(@NotNull JSObjectLiteralExpression objectLiteralExpression) {
    // Always throws UnsupportedOperationException, so callers must not use this method on this
    // class.
    throw new UnsupportedOperationException("accessors of object literals are not kept in indexing data");
  }

  @Nullable
  @Override
  public Collection<Pair<String, String>> getTypedefs() {
    return myTypedefs;
  }

  @Override
  public void addTypedef(String typeName, String definition) {
    if (myTypedefs == null) myTypedefs = new ArrayList<>();
    // The type name is not checked for null, and a repeated name adds a second pair.
    myTypedefs.add(Pair.create(typeName, definition));
  }

  @Nullable
  @Override
  public Collection<Pair<String, String>> getBaseTypes() {
    return myBaseTypes;
  }

  @Override
  public void addBaseType(@NotNull String classQualifiedName, @NotNull String baseTypeName) {
    if (myBaseTypes == null) myBaseTypes = new ArrayList<>();
    myBaseTypes.add(Pair.create(classQualifiedName, baseTypeName));
  }

  @Override
  public void setIsClassExplicitly() {
    myIsClass = true;
  }

  @Override
  public void setIsInterfaceExplicitly() {
    myIsInterface = true;
  }

  @Nullable
  @Override
  public Map<String, String> getUserStrings() {
    return myUserStrings;
  }

  @Override
  public void putUserString(@NotNull String key, @NotNull String value) {
    // LinkedHashMap keeps insertion order. A repeated key replaces the value but keeps its
    // original place.
    if (myUserStrings == null) myUserStrings = new LinkedHashMap<>();
    myUserStrings.put(key, value);
  }

  @Override
  public JSElementIndexingDataStructure toStructure() {
    // Returns a new, empty structure on each call. None of the collected data goes into it.
    return new JSElementIndexingDataStructure();
  }

  @Override
  public boolean isEmpty() {
    // myAddUnderlyingElementToSymbolIndex is left out, so data that sets only that flag still
    // counts as empty.
    return myImplicitElements == null && myTypedefs == null && myBaseTypes == null && myUserStrings == null && !myIsClass && !myIsInterface;
  }

  @Override
  public void setAddUnderlyingElementToSymbolIndex(boolean addUnderlyingElement) {
    myAddUnderlyingElementToSymbolIndex = addUnderlyingElement;
  }

  @Override
  public boolean addUnderlyingElementToSymbolIndex() {
    return myAddUnderlyingElementToSymbolIndex;
  }
}
