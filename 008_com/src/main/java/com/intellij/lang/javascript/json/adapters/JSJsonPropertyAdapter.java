package com.intellij.lang.javascript.json.adapters;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.psi.PsiElement;
import com.jetbrains.jsonSchema.extension.adapters.JsonPropertyAdapter;
import com.jetbrains.jsonSchema.extension.adapters.JsonValueAdapter;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A property of a JavaScript object literal seen as a JSON property. */
public class JSJsonPropertyAdapter implements JsonPropertyAdapter {
  private final JSProperty myProperty;

  public JSJsonPropertyAdapter(@NotNull JSProperty property) {
    myProperty = property;
  }

  @Nullable
  @Override
  public String getName() {
    // May be null, as the interface allows.
    return myProperty.getName();
  }

  @NotNull
  @Override
  public Collection<JsonValueAdapter> getValues() {
    JSExpression value = myProperty.getValue();
    // A property without a value gives an empty collection rather than null.
    return value == null ? Collections.emptyList() : createValueAdaptersByType(value);
  }

  @NotNull
  @Override
  public PsiElement getDelegate() {
    // The whole property, so schema results point at it and not only at its value.
    return myProperty;
  }

  /** The value as JSON sees it: an object, an array or another value. */
  @NotNull
  public static List<JsonValueAdapter> createValueAdaptersByType(@NotNull JSExpression value) {
    // Always exactly one adapter; its kind is read later by isObject and isArray.
    return Collections.singletonList(new JSJsonValueAdapter(value));
  }

  /** A JavaScript expression seen as a JSON value. */
  public static class JSJsonValueAdapter implements JsonValueAdapter {
    private final JSExpression myExpression;

    public JSJsonValueAdapter(@NotNull JSExpression expression) {
      myExpression = expression;
    }

    @Override
    public boolean isObject() {
      // Only an object literal counts: a name holding an object is treated as another value.
      return myExpression instanceof JSObjectLiteralExpression;
    }

    @Override
    public boolean isArray() {
      // Likewise only an array literal counts as an array.
      return myExpression instanceof com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
    }

    @NotNull
    @Override
    public PsiElement getDelegate() {
      return myExpression;
    }
  }
}
