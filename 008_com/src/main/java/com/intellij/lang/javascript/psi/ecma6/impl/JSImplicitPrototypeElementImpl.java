/*
 * A synthetic member named "prototype" for a class, typed with the class's own JS type, owned by
 * that class and always in the static context. Equality is by value: two instances match when
 * their class, name, owner class, provider and kind all match. hashCode hashes the same fields, so
 * a new instance for the same class matches an earlier one in maps and sets.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSImplicitPrototypeElement;
import com.intellij.lang.javascript.psi.types.JSContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class JSImplicitPrototypeElementImpl extends JSLocalImplicitElementImpl implements JSImplicitPrototypeElement {
  @NotNull
  private final JSClass myClazz;

  public JSImplicitPrototypeElementImpl(@NotNull JSClass clazz) {
    super("prototype", clazz.getJSType(), clazz, null);
    myClazz = clazz;
  }

  @Override
  @NotNull
  public JSClass getOwnerClass() {
    return myClazz;
  }

  @NotNull
  @Override
  public JSContext getJSContext() {
    // Static because prototype is read on the class itself, as in Foo.prototype, not on its
    // instances.
    return JSContext.STATIC;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing the exact runtime class makes instances of any subclass unequal to this class,
    // even when all their fields match.
    if (o == null || getClass() != o.getClass()) return false;
    JSImplicitPrototypeElementImpl element = (JSImplicitPrototypeElementImpl)o;

    if (!myName.equals(element.myName)) return false;
    if (!Objects.equals(myClazz, element.myClazz)) return false;
    if (!Objects.equals(myProvider, element.myProvider)) return false;
    if (myKind != element.myKind) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Includes getClass() to match the exact class test in equals, so hashes stay consistent with
    // equality.
    return Objects.hash(getClass(), myName, myClazz, myProvider, myKind);
  }
}
