package com.jetbrains.python.gherkin.parametersInspection;

import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.gherkin.ShopProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The step parameters inspection on step files, as the start runs the Python language's registered inspections. */
class PyBDDParametersInspectionTest {
  private static PsiFile steps(Path dir, String code) {
    Project project = ShopProject.open(dir);
    // The file selects the re matcher, so patterns are regular expressions. "\\\\d" in Java is
    // '\\d' in the non-raw Python string, which reads \d.
    return ShopProject.psi(project, ShopProject.write(dir, "features/steps/s.py", "from behave import *\n\nuse_step_matcher('re')\n\n\n" + code));
  }

  private static List<ProblemDescriptor> problems(PsiFile file) {
    // The inspection is looked up by short name among those registered for the file's language.
    // orElseThrow fails the test when it is not registered.
    LocalInspectionEP inspection = InspectionEngine.inspectionsFor(file.getLanguage()).stream()
      .filter(ep -> "PyBDDParametersInspection".equals(ep.shortName)).findFirst().orElseThrow();
    return InspectionEngine.inspect(file, inspection);
  }

  private static List<String> messages(PsiFile file) {
    return problems(file).stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).toList();
  }

  @Test
  void missingParametersAreReportedAndAdded(@TempDir Path dir) throws Exception {
    PsiFile file = steps(dir, "@then('I get (?P<change>\\\\d+) of (.+)')\ndef step_change(context):\n    pass\n");
    ProblemDescriptor problem = problems(file).get(0);
    // An unnamed group is reported as <unnamed>, but the fix names the added parameter arg0.
    assertEquals("Step definition lacks parameters: [change, <unnamed>]", problem.getDescriptionTemplate());
    assertEquals("Add parameters [change, arg0]", problem.getFixes()[0].getName());
    // invokeAndWait runs the fix on the Swing event thread and returns once it is done, so the
    // assertions below see the changed text.
    SwingUtilities.invokeAndWait(() -> problem.getFixes()[0].applyFix(file.getProject(), problem));
    assertTrue(file.getText().contains("def step_change(context, change, arg0):"), file.getText());
    assertEquals(List.of(), messages(file));
  }

  @Test
  void namedPlaceholdersNeedTheirNameExcessParametersAreReportedStarParametersStopTheCheck(@TempDir Path dir) {
    PsiFile file = steps(dir, "@when('I pay (?P<amount>\\\\d+)')\ndef a(ctx, money):\n    pass\n\n\n" +
                              "@when('I add (\\\\d+)')\ndef b(context, count, extra):\n    pass\n\n\n" +
                              "@when('I take (\\\\d+)')\ndef c(context, *args):\n    pass\n");
    // Nothing is reported for c, because *args takes any number of arguments. The first
    // parameter's name (ctx or context) is not checked.
    assertEquals(List.of("money: Parameter 'money' should be named 'amount'", "extra: Step definition has no argument for parameter 'extra'"),
                 messages(file));
  }
}
