// Stand-in for the IDE's Python plug-in: the type a type name stands for at an element: a dotted name is a class of a module; a
// plain name resolves where the element stands (its file, its imports, the builtins).
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.impl.PyResolveUtil;

public final class PyTypeParser {
  private PyTypeParser() { }

  /** The instance type of the class the name stands for, or null. */
  public static PyType getTypeByName(PsiElement anchor, String type) {
    if (anchor == null || type == null) return null;
    String name = type.trim();
    PsiElement target;
    // Only class names resolve here, while the plug-in also parses unions and generics.
    if (name.contains(".")) {
      QualifiedName qName = QualifiedName.fromDottedString(name);
      PsiElement module = PyResolveUtil.resolveModule(qName.removeLastComponent(), anchor.getContainingFile(), 0);
      target = module == null ? null : PyResolveUtil.resolveMember(module, qName.getLastComponent());
    }
    else target = PyResolveUtil.resolveName(anchor, name);
    return target instanceof PyClass ? new PyClassTypeImpl((PyClass)target, false) : null;
  }
}
