/*
 * Models a behave step definition made from a Python decorator and decides which Gherkin steps may
 * bind to it. getMatcher loads the step matcher for the decorator's file through
 * PyBehaveUtils.getRegexpMatcher and caches it. supportsStep finds a step's effective keyword by
 * resolving "and"/"but" to the nearest earlier non-wildcard step, then compares it with the
 * decorator's name. getTypeMappings supplies parse types from register_type calls for the PARSE
 * matcher only.
 */
package com.jetbrains.python.gherkin.behave;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.python.gherkin.PyStepDefinition;
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyExpressionStatement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.types.PyCallableType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

/**
 * Step definition in Behave
 *
 */
final class PyBehaveStepDefinition extends PyStepDefinition {
  /**
   * Describes keywords that may be mixed with generic ones: we need to know real keyword to match step
   */
  private static final String @NotNull [] WILDCARD_KEYWORDS = {"and", "but"};

  PyBehaveStepDefinition(@NotNull final PyDecorator decorator, @NotNull final TypeEvalContext context) {
    super(decorator, context);
  }

  /**
   * Matcher for decorator is cached since it may require file parsing.
   */
  @Override
  @Nullable
  protected PyBDDMatcher getMatcher(@NotNull final PyDecorator decorator) {
    // A decorator with no containing file gets no matcher, so null is returned.
    final PsiFile file = decorator.getContainingFile();
    if (file == null) {
      return null;
    }
    // The result is cached on the file and dropped on any PSI change, because MODIFICATION_COUNT
    // tracks every modification; the cached value may itself be null when the matcher name is
    // unknown.
    return CachedValuesManager.getCachedValue(file,
                                              () -> new CachedValueProvider.Result<>(
                                                PyBehaveUtils.getRegexpMatcher(file),
                                                PsiModificationTracker.MODIFICATION_COUNT));
  }

  /**
   * True only if the element is a GherkinStep, a decorator exists, the AST may be read, and the
   * decorator is a wildcard or matches the effective keyword ignoring case; e.g. "Given a" then
   * "And b" makes "And b" match a given decorator.
   */
  public boolean supportsStep(@NotNull final PsiElement element) {
    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(element.getProject());
    if (!(element instanceof GherkinStep)) {
      return false;
    }

    final var decoratorElement = getDecorator();
    if (decoratorElement == null) {
      return false;
    }

    final GherkinStep step = (GherkinStep)element;
    final PyBehaveStepDecorator decorator = PyBehaveStepDecorator.getByDecorator(decoratorElement);
    // Reading the keyword text needs the AST, so a context that forbids switching to it rejects
    // the step.
    if (!context.maySwitchToAST(step)) {
      return false;
    }
    String keyword = step.getKeyword().getText();
    if (decorator == null) {
      return false;
    }
    // A wildcard decorator accepts every keyword, so no keyword resolution is done.
    if (decorator.isWildCard()) {
      return true; // All decorator may match step
    }

    // Step may have wildcard keyword like "and" or "but". We need to find its real keyword
    if (ArrayUtil.contains(keyword.toLowerCase(Locale.US), WILDCARD_KEYWORDS)) {
      // Null comes back when the step is first in its holder or every earlier step is also
      // "and"/"but".
      keyword = getPreviousKeyword(step, context);
      if (keyword == null) {
        // There is no previous nonwildcard keyword, this step must have nonwildcard
        return false;
      }
    }


    // In this case step must match decorator's keyword
    return keyword.equalsIgnoreCase(
      decorator.getDecoratorName()
    );
  }

  /**
   * Gets previous nonwildcard keyword
   *
   * @param step step to get previous keyword for
   * @return keyword or null if none
   */
  @Nullable
  private static String getPreviousKeyword(@NotNull final GherkinStep step, @NotNull final TypeEvalContext context) {
    // Without AST access the sibling steps can't be read, so there is no previous keyword.
    if (!context.maySwitchToAST(step)) return null;
    // The nearest enclosing steps holder gives the ordered list of sibling steps to search.
    final GherkinStepsHolder scenario = PsiTreeUtil.getParentOfType(step, GherkinStepsHolder.class);
    if (scenario == null) {
      return null;
    }
    final GherkinStep[] siblings = scenario.getSteps();
    final int index = ArrayUtil.find(siblings, step);
    // -1 means the step isn't among the holder's direct steps, so there is nothing to walk back
    // through.
    if (index == -1) {
      return null;
    }
    // Walks backward, so for "Given x", "And y", "But z" the step z skips "And" and gets "Given";
    // the text keeps its case because supportsStep compares ignoring case.
    for (int i = index - 1; i >= 0; i--) {
      String previousKeyword = siblings[i].getKeyword().getText();
     if (!(ArrayUtil.contains(previousKeyword.toLowerCase(Locale.US), WILDCARD_KEYWORDS))) {
        return previousKeyword;
      }
    }
    return null;
  }

  @Override
  public @NotNull Map<String, PyType> getTypeMappings(@NotNull TypeEvalContext context,
                                                      @Nullable PyBDDMatcher matcher) {
    // Identity check: any matcher other than PARSE, null included, gets no type mappings.
    if (matcher != PyBDDMatcher.PARSE) return Collections.emptyMap();
    PyDecorator decorator = getDecorator();
    if (decorator == null) return Collections.emptyMap();
    // Only a Python file can hold register_type calls, so any other file yields an empty map.
    PyFile file = ObjectUtils.tryCast(decorator.getContainingFile(), PyFile.class);
    if (file == null) return Collections.emptyMap();
    // Collects keyword arguments of top-level register_type(...) calls in the decorator's file;
    // register_type(Number=parse_number) maps "Number" to the return type of parse_number.
    // Positional arguments are dropped here.
    @NotNull List<PyKeywordArgument> args = PsiTreeUtil.getChildrenOfTypeAsList(file, PyExpressionStatement.class)
      .stream()
      .map(expressionStatement -> expressionStatement.getExpression())
      .map(expression -> expression instanceof PyCallExpression expr ? expr : null)
      .filter(call -> call != null && (call.isCalleeText("register_type")))
      .flatMap(call -> Arrays.stream(call.getArguments()))
      .map(argument -> argument instanceof PyKeywordArgument expr ? expr : null)
      .filter(arg -> arg != null)
      .collect(Collectors.toList());
    // If two calls register the same keyword, the later put overwrites the earlier, so the last
    // one in file order wins.
    Map<String, PyType> result = new HashMap<>(args.size());
    for (PyKeywordArgument arg : args) {
      final String keyword = arg.getKeyword();
      final PyExpression valueExpression = arg.getValueExpression();
      if (keyword == null || valueExpression == null) continue;
      // The value must have a callable type; e.g. Number=5 is skipped because an int isn't
      // callable.
      final var function = ObjectUtils.tryCast(context.getType(valueExpression), PyCallableType.class);
      if (function == null) continue;
      // The callable's inferred return type becomes the type for that keyword; a callable with no
      // known return type adds nothing.
      final PyType type = function.getReturnType(context);
      if (type == null) continue;
      result.put(keyword, type);
    }
    return result;
  }
}
