/*
 * Decides whether an existing pytest configuration matches the Gherkin scenario at the caret. The
 * caret must sit inside a scenario of a feature file, pytest-bdd must be enabled there, and the
 * configuration's target must carry a @scenario decorator whose evaluated feature-file and
 * scenario strings name that same file and scenario. Any missing piece gives false.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.impl.PyEvaluator
import com.jetbrains.python.testing.PyAbstractTestConfiguration
import com.jetbrains.python.testing.PyTestConfiguration
import com.jetbrains.python.testing.PyTestConfigurationSelector
import org.jetbrains.plugins.cucumber.psi.GherkinFile
import org.jetbrains.plugins.cucumber.psi.GherkinScenario

object PyTestBDDConfigurationSelector : PyTestConfigurationSelector {
  override fun isFromContext(configuration: PyAbstractTestConfiguration, context: ConfigurationContext): Boolean {
    if (configuration !is PyTestConfiguration)
      return false
    val location = context.psiLocation ?: return false
    val feature = location.containingFile as? GherkinFile ?: return false
    val scenario = PsiTreeUtil.getParentOfType(location, GherkinScenario::class.java) ?: return false
    if (!isPyTestBDDEnabled(location))
      return false
    val decoratorInfo = configuration.getScenarioDecoratorInfo(location.project) ?: return false
    // Only decorator arguments that evaluate to strings can match, so a non-constant argument
    // gives false.
    val featureFileName = PyEvaluator.evaluate(decoratorInfo.featureFile, String::class.java) ?: return false
    val scenarioName = PyEvaluator.evaluate(decoratorInfo.scenario, String::class.java) ?: return false
    // Only the bare feature file name is compared, so a decorator value such as "dir/a.feature"
    // does not equal "a.feature".
    return scenarioName == scenario.scenarioName && featureFileName == feature.name
  }
}
