/*
 * Generates Python code for BDD step definitions inside a PSI file: either a from-import
 * statement, or a stub function named step_impl that is decorated with the step text. When a
 * matcher is given, the step text becomes a matcher pattern, and scenario outline placeholders
 * become extra string parameters. Parameter type hints are emitted unless the file's configured
 * docstring format is plain. The function body raises NotImplementedError quoting the step.
 */
package com.jetbrains.python.gherkin;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.documentation.docstrings.DocStringFormat;
import com.jetbrains.python.documentation.docstrings.DocStringUtil;
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.impl.PyFunctionBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinScenarioOutline;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public final class PyBDDCreationTools {
  /**
   * Any run of characters other than letters, digits and underscore; an outline parameter
   * containing one cannot serve as a Python identifier.
   */
  private static final Pattern BAD_CHARS = Pattern.compile("[^a-zA-Z0-9_]+");
  /**
   * Matches an outline placeholder such as <user name>, capturing the text between the angle
   * brackets.
   */
  private static final Pattern OUTLINE_PARAMS = Pattern.compile("<([^><]+)>");

  private PyBDDCreationTools() {
  }

  /**
   * Adds import (looks like "from steps.menu import export") to file
   *
   * @param file            file where to add import
   * @param importTextToAdd import string to add
   */
  public static void addImportToFile(@NotNull final PsiFile file, @NotNull final String importTextToAdd) {
    final LanguageLevel languageLevel = LanguageLevel.forElement(file);
    final PyElementGenerator generator = PyElementGenerator.getInstance(file.getProject());
    // The import text is parsed at the file's language level, and the resulting statement is
    // appended at the end of the file.
    final PyFromImportStatement statement = generator.createFromText(languageLevel, PyFromImportStatement.class, importTextToAdd);
    file.add(statement);
  }

  static void addStepDefinition(@NotNull final PsiFile file, @NotNull final String decoratorName, @NotNull final GherkinStep step,
                                @Nullable final PyBDDMatcher bddMatcher, @NotNull final Pair<String, String>... functionParamWithType) {
    // Copied into a mutable list because outline placeholders may append more parameters after the
    // given ones.
    final Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>(Arrays.asList(functionParamWithType));
    final String stepSentence = step.getStepName();
    String stepDefDecoratorText;
    if (bddMatcher != null) {
      stepDefDecoratorText = bddMatcher.escapeSpecialChars(stepSentence);
      // Placeholders are rewritten only when the step sits inside a scenario outline; in a plain
      // scenario the angle-bracket text stays literal.
      if (PsiTreeUtil.getParentOfType(step, GherkinScenarioOutline.class) != null) {
        final Matcher matcher = OUTLINE_PARAMS.matcher(stepSentence);
        final PyBDDUnnamedArgumentsGenerator
          argumentsGenerator = new PyBDDUnnamedArgumentsGenerator();   // Auto-generates names for params if required
        while (matcher.find()) {
          String paramName = matcher.group(1);
          final String regexPlaceHolder; //Regex placeholder for this argument
          // Example: <user name> contains a space, so it gets the unnamed placeholder and a
          // generated argument name, while <user> gets the named placeholder formatted with user.
          if (BAD_CHARS.matcher(paramName).find()) { // Bad arg name? Use number.
            regexPlaceHolder = bddMatcher.getUnnamedArgumentPlaceholder();
            paramName = argumentsGenerator.generateArgName();
          } // No bad args
          else {
            regexPlaceHolder = String.format(bddMatcher.getNamedArgumentPlaceholder(), paramName);
          }
          final String argRegEx = regexPlaceHolder; // Replace arg template in regex with regex pattern
          // String.replace substitutes every occurrence of this placeholder text at once.
          stepDefDecoratorText = stepDefDecoratorText.replace(matcher.group(0), argRegEx);

          //Arg list for function declaration
          params.add(Pair.create(paramName, "str"));
        }
      }
    }
    else {
      stepDefDecoratorText = stepSentence;
    }

    final PyFunctionBuilder functionBuilder = new PyFunctionBuilder("step_impl", file);
    functionBuilder.decorate(decoratorName, stepDefDecoratorText);
    final DocStringFormat docStringFormat = DocStringUtil.getConfiguredDocStringFormat(file);

    for (final Pair<String, String> parameter : params) {
      // With a plain docstring format only parameter names are emitted; any other format gets each
      // name together with its type.
      if (docStringFormat != DocStringFormat.PLAIN) {
        functionBuilder.parameterWithType(parameter.first, parameter.second);
      }
      else {
        functionBuilder.parameter(parameter.first);
      }
    }
    // Single quotes in the step text are escaped so they cannot end the u'...' literal early.
    final String stepText = String.format("raise NotImplementedError(u'STEP: %s')", StringUtil.escapeChar(step.getText(), '\''));
    functionBuilder.statement(stepText);
    file.add(functionBuilder.buildFunction());
  }
}
