package com.jetbrains.python.gherkin.behave;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Behave utilities
 *
 */
final class PyBehaveUtils {
  @NotNull private static final PyBDDMatcher DEFAULT_MATCHER = PyBDDMatcher.PARSE;

  private PyBehaveUtils() {
  }

  /**
   * Gets regular expression used by behave to match steps definitions. It may be set in current file (and it would be used) or from
   * environment file (otherwise)
   *
   * @param file current file
   * @return matcher
   */
  @Nullable
  static PyBDDMatcher getRegexpMatcher(@NotNull final PsiFile file) {
    // A matcher set in the file itself wins over environment.py; an unknown name yields null
    // rather than the default.
    final String matcherName = getMatcherName(file);
    if (matcherName != null) {
      return PyBDDMatcher.getByNameOrNull(matcherName);
    }
    // Matcher is not installed in current file. Use matcher installed in environment file
    final PsiDirectory parentDirectory = file.getContainingDirectory();
    if (parentDirectory == null) {
      return DEFAULT_MATCHER;
    }

    // environment.py is looked up two directories up, e.g. features/steps/x.py uses
    // features/environment.py.
    final PsiDirectory grandparentDirectory = parentDirectory.getParent();
    if (grandparentDirectory == null) {
      return DEFAULT_MATCHER;
    }
    final PyFile envFile = PyUtil.as(grandparentDirectory.findFile("environment.py") , PyFile.class);
    // Without a matcher name anywhere, behave's parse matcher is assumed.
    if (envFile == null) {
      return DEFAULT_MATCHER;
    }
    // Parse this environment file to get matcher form there
    final String envMatcherName = getMatcherName(envFile);
    if (envMatcherName == null) {
      return DEFAULT_MATCHER;
    }
    return PyBDDMatcher.getByNameOrNull(envMatcherName);
  }

  @Nullable
  private static String getMatcherName(@NotNull final PsiFile file) {
    if (!(file instanceof PyFile)) {
      return null;
    }
    // Cheap text check that skips the call scan for files that never mention use_step_matcher.
    if (!NameResolverTools.isContainsName(file, PyBehaveFunctionNames.USE_STEP_MATCHER)) {
      return null;
    }
    TypeEvalContext.codeAnalysis(file.getProject(), file);
    // The first call that resolves to use_step_matcher and has a matcher-name argument decides;
    // its value must evaluate to a constant string, otherwise null is returned.
    for (final PyCallExpression callExpression : PsiTreeUtil.findChildrenOfType(file, PyCallExpression.class)) {
      if (NameResolverTools.isCalleeShortCut(callExpression, PyBehaveFunctionNames.USE_STEP_MATCHER)) {
        final PyExpression argument = callExpression.getArgument(PyBehaveFunctionParameters.MATCHER_NAME, PyExpression.class);
        if (argument == null) {
          continue;
        }
        return PyEvaluator.evaluate(argument, String.class);
      }
    }
    return null;
  }
}
