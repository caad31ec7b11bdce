/*
 * Returns arg0, arg1 and so on, one per call, counting across calls and skipping any name the
 * optional parameter list already declares.
 */
package com.jetbrains.python.gherkin;

import com.jetbrains.python.psi.PyParameterList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PyBDDUnnamedArgumentsGenerator {
  private int myStep;

  @Nullable
  private final PyParameterList myParameterList;

  public PyBDDUnnamedArgumentsGenerator() {
    this(null);
  }

  public PyBDDUnnamedArgumentsGenerator(@Nullable final PyParameterList parameterListToSkip) {
    myParameterList = parameterListToSkip;
  }

  @NotNull
  public String generateArgName() {
    String name;
    // Skip names already taken by parameters of the given list
    do {
      // The counter advances on every try: if arg0 is taken, the first call returns arg1 and the
      // next call starts at arg2.
      name = String.format("arg%s", myStep++);
    } while (myParameterList != null && myParameterList.findParameterByName(name) != null);
    return name;
  }
}
