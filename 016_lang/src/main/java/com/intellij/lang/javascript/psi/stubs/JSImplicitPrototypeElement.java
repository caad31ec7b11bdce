/*
 * Implicit element that stands for a class prototype and carries type information, with a non-null
 * owning class.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSTypeInfoOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;

import org.jetbrains.annotations.NotNull;

public interface JSImplicitPrototypeElement extends JSImplicitElement, JSTypeInfoOwner {
  @NotNull
  JSClass getOwnerClass();
}
