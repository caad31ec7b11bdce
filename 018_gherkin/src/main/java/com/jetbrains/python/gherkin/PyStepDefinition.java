package com.jetbrains.python.gherkin;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher;
import com.jetbrains.python.gherkin.matchers.PyBDDProcessor;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Step definition written as a decorator of a Python function: the decorator's string argument is the step pattern. The
 * decorator's matcher (RE unless a framework reads another from the file or the decorator) turns the pattern into a Python
 * regular expression, which steps must match as a whole; without a matcher the definition may name a processor of its own.
 */
public class PyStepDefinition extends AbstractStepDefinition {
  /**
   * The context the definition was made in; regular expressions for matching steps are computed in it.
   */
  @NotNull
  protected final TypeEvalContext myDefaultEvalContext;

  /**
   * The context is kept because Cucumber asks for the regular expression later, without passing
   * one.
   */
  public PyStepDefinition(@NotNull final PyDecorator decorator, @NotNull final TypeEvalContext context) {
    super(decorator);
    myDefaultEvalContext = context;
  }

  /**
   * The decorator, or null once it is gone.
   */
  public PyDecorator getDecorator() {
    final PsiElement element = getElement();
    return element instanceof PyDecorator ? (PyDecorator)element : null;
  }

  /**
   * Matcher the decorator's pattern is written for. Regular expressions unless a framework knows better.
   */
  @Nullable
  protected PyBDDMatcher getMatcher(@NotNull final PyDecorator decorator) {
    // Subclasses may return null to fall back on getProcessorWhenNoMatcher.
    return PyBDDMatcher.RE;
  }

  /**
   * Processor of the pattern when there is no matcher; none by default.
   */
  @Nullable
  protected PyBDDProcessor getProcessorWhenNoMatcher(@NotNull final TypeEvalContext context) {
    return null;
  }

  /**
   * The literal holding the pattern: the decorator's first positional argument.
   */
  @Nullable
  protected PyStringLiteralExpression getExpression(@NotNull final TypeEvalContext context) {
    final PyDecorator decorator = getDecorator();
    return decorator == null ? null : decorator.getArgument(0, PyStringLiteralExpression.class);
  }

  /**
   * The pattern as its literal's value, or null when the decorator has no string literal.
   */
  @Nullable
  public String getAsString(@NotNull final TypeEvalContext context) {
    final PyStringLiteralExpression expression = getExpression(context);
    return expression == null ? null : expression.getStringValue();
  }

  /**
   * Types that the definition's own code gives to type names used in the pattern (e.g. registered parse types); none by default.
   */
  @NotNull
  public Map<String, PyType> getTypeMappings(@NotNull final TypeEvalContext context, @Nullable final PyBDDMatcher matcher) {
    return Collections.emptyMap();
  }

  @Nullable
  private PyBDDProcessor getProcessor(@NotNull final TypeEvalContext context) {
    final PyDecorator decorator = getDecorator();
    // A decorator that is gone has no matcher, so the fallback processor is used.
    final PyBDDMatcher matcher = decorator == null ? null : getMatcher(decorator);
    return matcher != null ? matcher.getPatternProcessor() : getProcessorWhenNoMatcher(context);
  }

  /**
   * The pattern as a Python regular expression, or null.
   */
  @Nullable
  public String getPythonRegexp(@NotNull final TypeEvalContext context) {
    final PyBDDProcessor processor = getProcessor(context);
    return processor == null ? null : processor.getPythonRegexp(this, context);
  }

  /**
   * The capturing groups of the Python regular expression, in order: a named group gives its name, an unnamed one null.
   */
  @NotNull
  public List<String> getPlaceHolders(@NotNull final TypeEvalContext context) {
    final String regexp = getPythonRegexp(context);
    final List<String> result = new ArrayList<>();
    if (regexp == null) {
      return result;
    }
    // Parentheses inside a character class or after a backslash open no group. For example, "[(]"
    // and "\(" add nothing.
    boolean inClass = false;
    for (int i = 0; i < regexp.length(); i++) {
      final char c = regexp.charAt(i);
      if (c == '\\') {
        // Skips the escaped character; a trailing backslash simply ends the loop.
        i++;
      }
      else if (inClass) {
        inClass = c != ']';
      }
      else if (c == '[') {
        inClass = true;
        // A leading "^" and then a leading "]" belong to the class, so "[^]()]" is one class and
        // opens no group.
        if (regexp.startsWith("^", i + 1)) i++;
        if (regexp.startsWith("]", i + 1)) i++;
      }
      else if (c == '(') {
        final String name = groupName(regexp, i);
        if (name != null) {
          result.add(name);
        }
        else if (!regexp.startsWith("?", i + 1)) {
          result.add(null);
        }
      }
    }
    return result;
  }

  /**
   * The name of the group "(?P<name>" opening at the index, else null.
   */
  @Nullable
  private static String groupName(@NotNull final String regexp, final int index) {
    if (!regexp.startsWith("(?P<", index)) {
      return null;
    }
    // The first '>' after the index closes the name, which runs from index + 4 up to it.
    final int end = regexp.indexOf('>', index);
    return end < 0 ? null : regexp.substring(index + 4, end);
  }

  /**
   * The Python expression in Java's syntax: named groups become plain groups (their names may hold characters Java does not
   * allow) and back references by name refer to their group's number.
   */
  @Override
  @Nullable
  protected String getCucumberRegexFromElement(@NotNull final PsiElement element) {
    final String regexp = getPythonRegexp(myDefaultEvalContext);
    if (regexp == null) {
      return null;
    }
    final Map<String, Integer> groups = new HashMap<>();
    final StringBuilder result = new StringBuilder();
    int groupCount = 0;
    boolean inClass = false;
    for (int i = 0; i < regexp.length(); i++) {
      final char c = regexp.charAt(i);
      // Python's \Z (end of string) is Java's \z. Inside a class the pair is copied as it is, and
      // a trailing lone backslash is appended by the branch below.
      if (c == '\\' && i + 1 < regexp.length()) {
        result.append(regexp.charAt(i + 1) == 'Z' && !inClass ? "\\z" : regexp.substring(i, i + 2));
        i++;
        continue;
      }
      if (inClass) {
        inClass = c != ']';
        result.append(c);
        continue;
      }
      if (c == '[') {
        inClass = true;
        result.append(c);
        continue;
      }
      final String name = c == '(' ? groupName(regexp, i) : null;
      if (name != null) {
        // Named and unnamed groups are numbered together in opening order, as Java numbers them.
        // In "(\w+) (?P<x>\d)", x is group 2.
        groups.put(name, ++groupCount);
        result.append('(');
        // The index moves to the name's '>'. groupName found that '>', so indexOf cannot be -1
        // here.
        i = regexp.indexOf('>', i);
      }
      else if (regexp.startsWith("(?P=", i) && regexp.indexOf(')', i) > 0) {
        final int end = regexp.indexOf(')', i);
        result.append('\\').append(groups.getOrDefault(regexp.substring(i + 4, end), 0));
        i = end;
      }
      else {
        // Only a '(' not followed by '?' opens a capturing group.
        if (c == '(' && !regexp.startsWith("?", i + 1)) groupCount++;
        result.append(c);
      }
    }
    return result.toString();
  }

  /**
   * The type of a parameter of the decorated function: the parameters the framework requires first (their types are the
   * framework's), then those of the pattern's placeholders (the types the pattern gives them).
   */
  @Nullable
  public PyType getType(@NotNull final TypeEvalContext context, @NotNull final String paramName, final int paramIndex) {
    final PyDecorator decorator = getDecorator();
    if (decorator == null) {
      return null;
    }
    // The first framework that takes the decorator as a step definition decides. An index inside
    // its required parameters gets the framework's type; any other index falls through to the
    // pattern's types.
    final PyGherkinApi api = PyGherkinApi.getPyGherkinApi(decorator);
    if (api != null) {
      for (final PyBDDFramework framework : api.getAllFrameworks()) {
        if (!framework.isStepDefinition(decorator, false, context)) {
          continue;
        }
        final List<Pair<String, String>> required = framework.getStepDefinitionRequiredParams();
        if (paramIndex >= 0 && paramIndex < required.size()) {
          return PyTypeParser.getTypeByName(decorator, required.get(paramIndex).second);
        }
        break;
      }
    }
    final PyBDDProcessor processor = getProcessor(context);
    if (processor == null) {
      return null;
    }
    // Placeholder types are looked up by name and use the type mappings for the decorator's
    // matcher.
    return processor.getParamTypes(this, context, getTypeMappings(context, getMatcher(decorator))).get(paramName);
  }
}
