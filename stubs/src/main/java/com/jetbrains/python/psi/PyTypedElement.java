// Stand-in for the IDE's Python plug-in: an element that has a type (see TypeEvalContext.getType).
package com.jetbrains.python.psi;

public interface PyTypedElement extends PyElement {
}
