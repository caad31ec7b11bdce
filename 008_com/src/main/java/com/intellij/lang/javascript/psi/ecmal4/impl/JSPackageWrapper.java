package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.FakePsiElement;

/**
 * An ActionScript package as resolve and completion offer it: a name made up of the package's qualified name, under the place
 * that named it.
 */
public class JSPackageWrapper extends FakePsiElement {
  private final String myQualifiedName;
  private final PsiElement myContext;

  public JSPackageWrapper(String qualifiedName, PsiElement context) {
    myQualifiedName = qualifiedName;
    myContext = context;
  }

  @Override
  public PsiElement getParent() {
    // The context stands as parent, placing this element in the tree of the code that named the
    // package.
    return myContext;
  }

  @Override
  public String getName() {
    // The last segment: "a.b.c" gives "c". A name without a dot gives itself, since lastIndexOf
    // returns -1. The name must not be null.
    return myQualifiedName.substring(myQualifiedName.lastIndexOf('.') + 1);
  }

  public String getQualifiedName() {
    return myQualifiedName;
  }
}
