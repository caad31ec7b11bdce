package com.jetbrains.python.gherkin.behave;

import com.jetbrains.python.nameResolver.FQNamesProvider;
import org.jetbrains.annotations.NotNull;

/**
 * Functions of behave the plugin looks for in step files, by their fully qualified names.
 */
enum PyBehaveFunctionNames implements FQNamesProvider {
  /**
   * Sets the matcher ("parse", "re") of the step definitions that follow; behave exports it from its matchers module.
   */
  USE_STEP_MATCHER("behave.use_step_matcher", "behave.matchers.use_step_matcher");

  @NotNull
  private final String[] myNames;

  /**
   * All the fully qualified names under which the same function can be imported.
   */
  PyBehaveFunctionNames(@NotNull final String... names) {
    myNames = names;
  }

  @NotNull
  @Override
  public String[] getNames() {
    // A copy, so callers cannot change the array the constant shares.
    return myNames.clone();
  }

  @Override
  public boolean isClass() {
    // These names are functions, never classes.
    return false;
  }
}
