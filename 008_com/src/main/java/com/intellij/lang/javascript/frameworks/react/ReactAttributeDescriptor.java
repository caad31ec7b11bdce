package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.xml.XmlAttributeDescriptor;

import org.jetbrains.annotations.Nullable;

/** An attribute of a React component's tag: one of its props, with the prop's type. */
public interface ReactAttributeDescriptor extends XmlAttributeDescriptor {
  /** The type of the prop's value, if known. */
  @Nullable
  JSType getValueType();
}
