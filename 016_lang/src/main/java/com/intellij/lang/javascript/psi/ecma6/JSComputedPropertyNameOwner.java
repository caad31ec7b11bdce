package com.intellij.lang.javascript.psi.ecma6;

/**
 * A member whose name may be computed ("[Symbol.iterator]() {}").
 */
public interface JSComputedPropertyNameOwner extends com.intellij.lang.javascript.psi.JSElement {
}
