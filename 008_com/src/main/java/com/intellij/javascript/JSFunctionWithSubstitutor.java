package com.intellij.javascript;

import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import org.jetbrains.annotations.NotNull;

/**
 * A function (or signature) chosen for a call, with the generic arguments its owner has there.
 */
public final class JSFunctionWithSubstitutor {
  /**
   * Final, so these fields and the getters always give the same values.
   */
  @NotNull public final JSFunctionItem myFunctionItem;
  @NotNull public final JSTypeSubstitutor myTypeSubstitutor;

  public JSFunctionWithSubstitutor(@NotNull JSFunctionItem functionItem, @NotNull JSTypeSubstitutor typeSubstitutor) {
    myFunctionItem = functionItem;
    myTypeSubstitutor = typeSubstitutor;
  }

  @NotNull
  public JSFunctionItem getFunctionItem() {
    return myFunctionItem;
  }

  @NotNull
  public JSTypeSubstitutor getTypeSubstitutor() {
    return myTypeSubstitutor;
  }

  @Override
  public String toString() {
    // An empty substitutor adds nothing, so a call without generic arguments prints as the
    // function alone.
    return myFunctionItem + (myTypeSubstitutor.isEmpty() ? "" : " " + myTypeSubstitutor);
  }
}
