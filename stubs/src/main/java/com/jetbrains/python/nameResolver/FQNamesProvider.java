// Stand-in for the IDE's Python plug-in: something known by fully qualified names (a function of a library, say).
package com.jetbrains.python.nameResolver;

public interface FQNamesProvider {
  /** The fully qualified names (module.name) it is known by. */
  String[] getNames();

  boolean isClass();
}
