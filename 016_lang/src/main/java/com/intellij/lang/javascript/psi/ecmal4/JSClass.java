package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFunction;

import com.intellij.psi.stubs.StubElement;
import org.jetbrains.annotations.NotNull;

/**
 * A class (or, in TypeScript, an interface or an enum).
 *
 * @param <T> the type of the class's stub
 */
public interface JSClass<T extends StubElement> extends JSElementBase {
  JSClass[] EMPTY_ARRAY = new JSClass[0];

  /** The functions declared in its body. */
  @NotNull
  JSFunction[] getFunctions();
}
