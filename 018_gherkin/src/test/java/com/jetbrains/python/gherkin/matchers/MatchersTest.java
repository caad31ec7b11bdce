package com.jetbrains.python.gherkin.matchers;

import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.gherkin.PyStepDefinition;
import com.jetbrains.python.gherkin.ShopProject;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The rules of the parse and re matchers: patterns to regular expressions, escapes, placeholders. */
class MatchersTest {
  @Test
  void parsePatternsBecomeAnchoredPythonExpressions() {
    // The {count:d} field becomes a named digit group, and the whole pattern is wrapped in ^ and
    // $, so a step matches only as a whole.
    assertEquals("^I add (?P<count>\\d+) apples$", ParseProcessor.getParseResult(null, "I add {count:d} apples", null, false).getSecond());
    // unnamed fields, letters and negated classes, binary and untyped fields
    assertEquals("^(.+) (?P<w>\\W+) (?P<b>[10]+) (?P<n>.+)$", ParseProcessor.getParseResult(null, "{} {w:W} {b:b} {n}", null, false).getSecond());
    // brackets, parentheses and dots of the text are escaped; braces standing for no field stay
    assertEquals("^a\\.b \\(c\\) \\[d\\]$", ParseProcessor.getParseResult(null, "a.b (c) [d]", null, false).getSecond());
  }

  @Test
  void newStepsEscapeWhatEachMatcherReads() {
    // The re matcher escapes $, the dot, parentheses and braces.
    assertEquals("pay \\$5\\.00 \\(cash\\) \\{now\\}", PyBDDMatcher.RE.escapeSpecialChars("pay $5.00 (cash) {now}"));
    // The parse matcher escapes only the braces here: the other characters are plain text to it.
    assertEquals("pay $5.00 (cash) \\{now\\}", PyBDDMatcher.PARSE.escapeSpecialChars("pay $5.00 (cash) {now}"));
    assertTrue(PyBDDMatcher.PARSE.containsSpecialChars("a {b"));
    assertFalse(PyBDDMatcher.PARSE.containsSpecialChars("a (b)"));
    assertEquals(PyBDDMatcher.RE, PyBDDMatcher.getByNameOrNull("Re"));
    // A name no matcher has gives null, not a default matcher.
    assertNull(PyBDDMatcher.getByNameOrNull("cfparse"));
  }

  /** The definition of the first decorator of the steps file. */
  private static PyStepDefinition definition(Path dir, String code) {
    Project project = ShopProject.open(dir);
    Path file = ShopProject.write(dir, "steps/s.py", "from behave import *\n" + code + "\n\n\ndef f(context):\n    pass\n");
    PyDecorator decorator = PsiTreeUtil.findChildOfType(ShopProject.psi(project, file), PyDecorator.class);
    // The override picks the matcher from the code alone: parse when the decorator holds a brace,
    // re otherwise.
    return new PyStepDefinition(decorator, TypeEvalContext.deepCodeInsight(project)) {
      @Override
      protected PyBDDMatcher getMatcher(PyDecorator decorator) { return code.contains("{") ? PyBDDMatcher.PARSE : PyBDDMatcher.RE; }
    };
  }

  @Test
  void placeholdersAreTheGroupsNamedOrNot(@TempDir Path dir) {
    PyStepDefinition definition = definition(dir, "@given(r'(?P<user_name>\\w+) has (?:\\d+) [(]x[)] (\\d+) \\(y\\)')");
    // The non-capturing group (?:\d+) gives no placeholder. The unnamed group gives null in its
    // place.
    assertEquals(Arrays.asList("user_name", null), definition.getPlaceHolders(TypeEvalContext.deepCodeInsight(null)));
    assertTrue(definition.matches("ann_b has 3 (x) 4 (y)"));
    assertFalse(definition.matches("ann has 3 (x) 4 (y) more"), "a step must match as a whole");
  }

  @Test
  void namedGroupsAndTheirBackReferencesWorkInJava(@TempDir Path dir) {
    PyStepDefinition definition = definition(dir, "@given(r'(?P<a>\\w+) and (?P=a) again\\Z')");
    // Python's (?P<a>...) becomes a plain group, (?P=a) becomes \1, and \Z becomes Java's \z.
    assertEquals("(\\w+) and \\1 again\\z", definition.getCucumberRegex());
    assertTrue(definition.matches("x and x again"));
    assertFalse(definition.matches("x and y again"));
  }

  @Test
  void parseFieldsGiveThePlaceholdersAndTheirTypes(@TempDir Path dir) {
    PyStepDefinition definition = definition(dir, "@given('{who} owns {count:d} {}')");
    TypeEvalContext context = TypeEvalContext.deepCodeInsight(null);
    assertEquals(Arrays.asList("who", "count", null), definition.getPlaceHolders(context));
    // Only typed fields get a type: {who} and {} have none, and {count:d} maps to int.
    assertEquals(List.of("count=int"), ParseProcessor.INSTANCE.getParamTypes(definition, context, new java.util.HashMap<>()).entrySet().stream()
      .map(e -> e.getKey() + "=" + e.getValue().getName()).toList());
  }
}
