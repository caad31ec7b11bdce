// Stand-in for the IDE's Python plug-in: the type of a class's instances or of the class; calling the class gives an instance.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyClass;

public class PyClassTypeImpl implements PyClassType {
  private final PyClass myClass;
  private final boolean myDefinition;

  public PyClassTypeImpl(PyClass pyClass, boolean definition) {
    myClass = pyClass;
    myDefinition = definition;
  }

  @Override public PyClass getPyClass() { return myClass; }
  @Override public boolean isDefinition() { return myDefinition; }
  @Override public String getName() { return myClass.getName(); }
  /**
   * Instances give null here, while the plug-in uses their __call__.
   */
  @Override public PyType getReturnType(TypeEvalContext context) { return myDefinition ? new PyClassTypeImpl(myClass, false) : null; }

  @Override public String toString() { return (myDefinition ? "type(" + getName() + ")" : getName()); }
}
