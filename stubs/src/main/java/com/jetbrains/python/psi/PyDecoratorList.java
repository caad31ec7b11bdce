// Stand-in for the IDE's Python plug-in: the decorators before a function or class.
package com.jetbrains.python.psi;

public interface PyDecoratorList extends PyElement {
  PyDecorator[] getDecorators();

  /** The first decorator whose name as written (@a.b gives a.b) is the name, or null. */
  default PyDecorator findDecorator(String name) {
    for (PyDecorator decorator : getDecorators()) {
      if (decorator.getQualifiedName() != null && name.equals(decorator.getQualifiedName().toString())) return decorator;
    }
    return null;
  }
}
