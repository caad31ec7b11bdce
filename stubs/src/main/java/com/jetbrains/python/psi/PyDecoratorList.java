// Stand-in for the IDE's Python plug-in: the decorators before a function or class.
package com.jetbrains.python.psi;

public interface PyDecoratorList extends PyElement {
  PyDecorator[] getDecorators();
}
