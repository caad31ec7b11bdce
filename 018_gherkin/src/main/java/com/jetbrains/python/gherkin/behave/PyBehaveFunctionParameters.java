package com.jetbrains.python.gherkin.behave;

import com.jetbrains.python.FunctionParameter;
import org.jetbrains.annotations.NotNull;

/**
 * Parameters of behave functions, by position and name.
 */
enum PyBehaveFunctionParameters implements FunctionParameter {
  /**
   * The matcher name of use_step_matcher(name).
   */
  MATCHER_NAME(0, "name");

  private final int myPosition;
  @NotNull
  private final String myName;

  /**
   * Position 0 is the first argument; the name is the keyword the argument may be passed by.
   */
  PyBehaveFunctionParameters(final int position, @NotNull final String name) {
    myPosition = position;
    myName = name;
  }

  @Override
  public int getPosition() {
    return myPosition;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }
}
