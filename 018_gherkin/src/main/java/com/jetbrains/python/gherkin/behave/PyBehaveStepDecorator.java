package com.jetbrains.python.gherkin.behave;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.python.psi.PyDecorator;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

/**
 * Decorators to use with step definitions in Behave
 *
 */
enum PyBehaveStepDecorator {
  /**
   * Each constant's lowercased name is the behave decorator name; STEP matches any keyword.
   */
  GIVEN, WHEN, THEN, STEP;


  /**
   * @return all possible decorator names
   */
  @NotNull
  static Set<String> getAllPossibleDecoratorNames() {
    // Holds both spellings per constant, e.g. "given" and "Given", so eight names in all.
    final Set<String> result = new HashSet<>(PyBehaveStepDecorator.values().length);
    for (final PyBehaveStepDecorator decorator : PyBehaveStepDecorator.values()) {
      result.add(decorator.getDecoratorName());
      result.add(StringUtil.capitalize(decorator.getDecoratorName()));
    }
    return result;
  }


  @NotNull
  String getDecoratorName() {
    // Locale.US keeps the result stable under locales with special casing rules, such as Turkish
    // dotless i.
    return name().toLowerCase(Locale.US);
  }

  /**
   * Decorator has several possibles names. It probably could not be recognized if user uses non-canonical name. In this case
   * [null] is returned.
   *
   * @param stepDefinitionDecorator decorator
   * @return definition decorator enum probably corresponding to its name
   */
  @Nullable
  static PyBehaveStepDecorator getByDecorator(@NotNull PyDecorator stepDefinitionDecorator) {
    final String decoratorName = stepDefinitionDecorator.getName();
    if (decoratorName == null) {
      return null;
    }
    try {
      // Matching ignores case, so "Given" and "GIVEN" both map to GIVEN; any other name gives null
      // instead of an exception.
      return PyBehaveStepDecorator.valueOf(decoratorName.toUpperCase(Locale.US));
    }
    catch (IllegalArgumentException ignored) {
      return null;
    }
  }

  /**
   * Suggest decorator name for step definition
   *
   * @param step gherkin test step
   * @return "@given" "@then" or "@when" (if regular step, wildcard one is returned)
   */
  @NotNull
  static PyBehaveStepDecorator getDecoratorRecommendedForStep(@NotNull final GherkinStep step) {
    for (final PyBehaveStepDecorator decorator : PyBehaveStepDecorator.values()) {
      // Keywords such as "And", "But" or localized keywords match no constant and fall through to
      // STEP.
      if (decorator.getDecoratorName().equalsIgnoreCase(step.getKeyword().getText())) {
        return decorator;
      }
    }
    return STEP;
  }

  /**
   * Some decorators can be applied for auto-generated step definitions, some are not. Only "@STEP" is for now
   *
   * @return true if it supports automatic step definition creation
   */
  boolean isWildCard() {
    // Only STEP supports automatic creation of step definitions.
    return this == STEP;
  }
}
