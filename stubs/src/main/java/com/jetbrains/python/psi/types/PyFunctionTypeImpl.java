// Stand-in for the IDE's Python plug-in: the type of a function; its calls return the type its return annotation (or doc string's
// rtype) names.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.StructuredDocString;

public class PyFunctionTypeImpl implements PyFunctionType {
  private final PyFunction myFunction;

  public PyFunctionTypeImpl(PyFunction function) { myFunction = function; }

  @Override public PyCallable getCallable() { return myFunction; }
  @Override public String getName() { return myFunction.getName(); }

  @Override
  public PyType getReturnType(TypeEvalContext context) {
    // Only the annotation or rtype counts here, while the plug-in also infers from return
    // statements.
    PyExpression annotation = myFunction.getReturnAnnotation();
    if (annotation != null) return context.getTypeOfAnnotation(annotation);
    StructuredDocString docString = myFunction.getStructuredDocString();
    String rtype = docString == null ? null : docString.getReturnType();
    return rtype == null ? null : PyTypeParser.getTypeByName(myFunction, rtype);
  }

  @Override public String toString() { return "function " + getName(); }
}
