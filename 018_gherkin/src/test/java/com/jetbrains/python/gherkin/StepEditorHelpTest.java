package com.jetbrains.python.gherkin;

import backend.start.DocVerb;
import backend.start.RenameVerb;
import backend.start.UsagesVerb;
import com.intellij.openapi.project.Project;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Documentation, usages, rename protection, RegExp injection and parameter types in step files, as the start reaches them. */
class StepEditorHelpTest {
  static Path shop;
  static Project project;

  @BeforeAll
  static void open(@TempDir Path dir) {
    shop = ShopProject.copy(dir);
    project = ShopProject.open(shop);
  }

  @Test
  void documentationOfAStepShowsTheStepInfoAndItsDefinition() {
    Path feature = shop.resolve("features/basket.feature");
    String doc = ShopProject.printed(() -> DocVerb.run(project, feature, ShopProject.offset(feature, "I add 3 apples", 3)));
    assertTrue(doc.contains("Quick info: Step of a BDD scenario, defined by this function\n"), doc);
    assertTrue(doc.contains("def step_apples(context: Context, count: int)"), doc);
  }

  /** The type of each parameter of the function of the steps file. */
  private static List<String> parameterTypes(String file, String function) {
    PyFunction pyFunction = PsiTreeUtil.findChildrenOfType(ShopProject.psi(project, shop.resolve(file)), PyFunction.class).stream()
      .filter(f -> function.equals(f.getName())).findFirst().orElseThrow();
    List<String> types = new ArrayList<>();
    for (PyNamedParameter parameter : PsiTreeUtil.findChildrenOfType(pyFunction.getParameterList(), PyNamedParameter.class)) {
      PyType type = TypeEvalContext.deepCodeInsight(project).getType(parameter);
      types.add(parameter.getName() + ": " + (type == null ? null : type.getName()));
    }
    return types;
  }

  @Test
  void stepParametersHaveTheTypesOfFrameworkAndPattern() {
    assertEquals(List.of("context: Context", "count: int"), parameterTypes("features/steps/basket_steps.py", "step_apples"));
    // a parse type the file registers: the return type of its converter
    assertEquals(List.of("context: Context", "count: int"), parameterTypes("features/steps/basket_steps.py", "step_pears"));
    // a re group is a string
    assertEquals(List.of("context: Context", "amount: str"), parameterTypes("features/steps/payment_steps.py", "step_pay"));
  }

  @Test
  void parseTypesRegisteredFromAMappingAreSkipped(@TempDir Path dir) {
    Path steps = ShopProject.write(dir, "features/steps/steps.py", "from behave import *\n\n\ndef parse_number(text) -> int:\n    return int(text)\n\n\n" +
      "register_type(**{\"Other\": parse_number})\nregister_type(Number=parse_number)\n\n\n@when(\"I add {count:Number} pears\")\ndef step_pears(context, count):\n    pass\n");
    Project other = ShopProject.open(dir);
    PyNamedParameter count = PsiTreeUtil.findChildrenOfType(ShopProject.psi(other, steps), PyNamedParameter.class).stream()
      .filter(p -> "count".equals(p.getName())).findFirst().orElseThrow();
    assertEquals("int", TypeEvalContext.deepCodeInsight(other).getType(count).getName());
  }

  @Test
  void usagesOfAStepDefinitionAreTheStepsOfTheFeatures() {
    Path steps = shop.resolve("features/steps/basket_steps.py");
    String usages = ShopProject.printed(() -> UsagesVerb.run(project, steps, ShopProject.offset(steps, "step_pears", 2)));
    assertTrue(usages.contains("basket.feature:10 'And I add 2 pears'\n1 usage(s)"), usages);
  }

  @Test
  void stepDecoratorsCannotBeRenamedOtherDecoratorsCan(@TempDir Path dir) {
    Path steps = shop.resolve("features/steps/basket_steps.py");
    String refused = ShopProject.printed(() -> RenameVerb.run(project, steps, ShopProject.offset(steps, "@when", 2), "given"));
    assertTrue(refused.startsWith("Cannot rename") && refused.contains("PyBDDDecoratorRenamingPreventer"), refused);
    Path plain = ShopProject.write(dir, "features/steps/plain.py", "from behave import *\n\n\n@slow\ndef f(context):\n    pass\n");
    String renamed = ShopProject.printed(() -> RenameVerb.run(ShopProject.open(dir), plain, ShopProject.offset(plain, "slow", 1), "quick"));
    assertTrue(renamed.contains("\n@quick\ndef f(context):\n"), renamed);
  }

  @Test
  void regExpIsInjectedIntoPatternsOfStepsUsingTheReMatcherOnly() {
    List<String> injected = new ArrayList<>();
    for (String file : List.of("features/steps/payment_steps.py", "features/steps/basket_steps.py")) {
      for (PyStringLiteralExpression literal : PsiTreeUtil.findChildrenOfType(ShopProject.psi(project, shop.resolve(file)), PyStringLiteralExpression.class)) {
        for (LanguageInjector injector : LanguageInjector.EXTENSION_POINT_NAME.getExtensionList()) {
          injector.getLanguagesToInject((PsiLanguageInjectionHost)literal,
                                        (language, range, prefix, suffix) -> injected.add(language.getID() + " " + range.substring(literal.getText())));
        }
      }
    }
    assertEquals(List.of("RegExp I pay (?P<amount>[0-9]+) dollars", "RegExp I get \"(.+)\" back", "RegExp the receipt shows (?P<total>[0-9]+)"),
                 injected);
  }

  @Test
  void regExpOfARawPatternLeavesOutItsPrefixAndQuotes(@TempDir Path dir) {
    Path steps = ShopProject.write(dir, "features/steps/steps.py", "from behave import *\n\nuse_step_matcher(\"re\")\n\n\n" +
      "@when(r\"I pay (\\d+) dollars\")\ndef step_pay(context, amount):\n    pass\n");
    Project other = ShopProject.open(dir);
    List<String> injected = new ArrayList<>();
    for (PyStringLiteralExpression literal : PsiTreeUtil.findChildrenOfType(ShopProject.psi(other, steps), PyStringLiteralExpression.class)) {
      for (LanguageInjector injector : LanguageInjector.EXTENSION_POINT_NAME.getExtensionList()) {
        injector.getLanguagesToInject((PsiLanguageInjectionHost)literal, (language, range, prefix, suffix) -> injected.add(range.substring(literal.getText())));
      }
    }
    assertEquals(List.of("I pay (\\d+) dollars"), injected);
  }
}
