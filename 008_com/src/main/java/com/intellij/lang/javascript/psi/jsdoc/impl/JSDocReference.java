package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.psi.impl.JSReferenceSet;
import com.intellij.lang.javascript.psi.impl.JSTextReference;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

/** A type or name in a JSDoc tag's value ("Foo.Bar" of "@type {Foo.Bar}"). */
public class JSDocReference extends JSTextReference {
  public JSDocReference(@NotNull JSReferenceSet set, @NotNull String s, @NotNull TextRange range) {
    // Adds nothing to JSTextReference; the subclass only marks references made inside JSDoc.
    super(set, s, range);
  }
}
