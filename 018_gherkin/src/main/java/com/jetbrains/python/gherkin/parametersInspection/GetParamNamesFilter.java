/*
 * Guava function that maps a name/type pair to its name, or to a localized "unnamed parameter"
 * message when the pair or its name is null. The shared INSTANCE builds lists of parameter names
 * for messages.
 */
package com.jetbrains.python.gherkin.parametersInspection;

import com.google.common.base.Function;
import com.intellij.openapi.util.Pair;
import com.jetbrains.python.gherkin.PyBDDBundle;

import org.jetbrains.annotations.Nullable;

class GetParamNamesFilter implements Function<Pair<String, String>, String> {
  static final GetParamNamesFilter INSTANCE = new GetParamNamesFilter();

  private GetParamNamesFilter() {}

  @Override
  public String apply(@Nullable Pair<String, String> input) {
    return input == null || input.first == null ? PyBDDBundle.message("com.jetbrains.python.gherkin.inspections.parameters.unnamed_param")
                                                : input.first;
  }
}
