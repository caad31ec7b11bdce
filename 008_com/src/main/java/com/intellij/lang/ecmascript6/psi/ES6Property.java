package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSProperty;

/** A property of an ES6 object literal, which may be written shorthand: {@code {a}} for {@code {a: a}}. */
public interface ES6Property extends JSProperty {
  /**
   * True for {a}, where one identifier is both the name and the value.
   */
  boolean isShorthanded();
}
