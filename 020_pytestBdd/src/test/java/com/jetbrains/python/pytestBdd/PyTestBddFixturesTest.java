package com.jetbrains.python.pytestBdd;

import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.gherkin.behave.PyBehaveJvmExtensionPoint;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.testing.pyTestFixtures.PyTestFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Step functions as pytest fixtures: parameters naming a step function of conftest.py or of their own file resolve to it. */
class PyTestBddFixturesTest {
  @Test
  void stepParametersResolveToTheStepFunctionsOfConftestAndTheirOwnFile(@TempDir Path dir) {
    Path market = MarketProject.copy(dir);
    Project project = MarketProject.open(market);
    // These are the parameters of the test file's functions, in file order.
    List<String> references = MarketProject.references(MarketProject.psi(project, market.resolve("tests/test_market.py")), PyNamedParameter.class);
    // the target fixtures: basket from conftest.py (its given step), change from the file's own when step
    assertEquals(List.of("basket -> @given(parsers.parse(\"an empty basket\"), target_fixture=\"basket\")",
                         "basket -> @given(parsers.parse(\"an empty basket\"), target_fixture=\"basket\")",
                         "basket -> @given(parsers.parse(\"an empty basket\"), target_fixture=\"basket\")",
                         "change -> @when(parsers.parse(\"I pay {amount:d} dollars for {count:d} apples\"), target_fixture=\"change\")"),
                 references);
  }

  private static PyFunction function(PsiFile file, String name) {
    // The first function of that name is taken, and the call throws when there is none.
    return PsiTreeUtil.findChildrenOfType(file, PyFunction.class).stream().filter(f -> name.equals(f.getName())).findFirst().orElseThrow();
  }

  @Test
  void onlyStepsOfConftestAndTheSameFileAreFixturesAndOnlyWherePytestBddIsPreferred(@TempDir Path dir) {
    Path market = MarketProject.copy(dir);
    // This step lives in another file, neither conftest.py nor test_market.py, so it must not
    // become a fixture.
    MarketProject.write(market, "tests/other_steps.py", "from pytest_bdd import given, parsers\n\n\n" +
                                                        "@given(parsers.parse('elsewhere'))\ndef elsewhere():\n    pass\n");
    Project project = MarketProject.open(market);
    PsiFile steps = MarketProject.psi(project, market.resolve("tests/test_market.py"));
    TypeEvalContext context = TypeEvalContext.deepCodeInsight(project);
    PyFunction buyApples = function(steps, "buy_apples");
    assertTrue(PyTestBDDFixture.INSTANCE.isSubjectForFixture(buyApples));
    assertFalse(PyTestBDDFixture.INSTANCE.isSubjectForFixture(function(steps, "test_buying_apples")), "a scenario function is no step");
    List<String> names = PyTestBDDFixture.INSTANCE.getCustomFixtures(context, buyApples).stream().map(PyTestFixture::getName).sorted().toList();
    // The names are sorted, so the order they are found in does not matter; elsewhere is absent.
    assertEquals(List.of("basket", "basket_holds", "buy_apples", "buy_pears", "change", "change_back", "request"), names);

    PyGherkinApi api = new PyGherkinApi(ModuleManager.getInstance(project).getModules()[0]);
    // Preferring behave over pytest-bdd turns off both the step check and the custom fixtures.
    api.setPreferedFramework(api.findFrameworkByClass(PyBehaveJvmExtensionPoint.class));
    assertFalse(PyTestBDDFixture.INSTANCE.isSubjectForFixture(buyApples));
    assertEquals(List.of(), PyTestBDDFixture.INSTANCE.getCustomFixtures(context, buyApples));
  }
}
