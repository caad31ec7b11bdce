// Stand-in for the IDE's Python plug-in: makes the pytest run configuration for a test (a top-level function named test*) or a
// test module (test_*.py, *_test.py): its Python qualified name from the project's folder. A configuration is the one for a place
// when its target names the test or module there, or when a registered selector says it is.
package com.jetbrains.python.testing;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant;

public class PyTestsConfigurationProducer extends LazyRunConfigurationProducer<PyTestConfiguration> {
  @Override
  public ConfigurationFactory getConfigurationFactory() { return PythonTestConfigurationType.getInstance().getPyTestFactory(); }

  @Override
  protected boolean setupConfigurationFromContext(PyTestConfiguration configuration, ConfigurationContext context, Ref<PsiElement> sourceElement) {
    PsiElement test = testAt(sourceElement.get());
    VirtualFile base = context.getProject().getBaseDir();
    VirtualFile file = test == null ? null : test.getContainingFile().getVirtualFile();
    String path = file == null || base == null || !VfsUtilCore.isAncestor(base, file, true) ? null : file.getPath().substring(base.getPath().length() + 1);
    if (path == null) return false;
    String name = path.substring(0, path.length() - ".py".length()).replace('/', '.') + (test instanceof PyFunction ? "." + ((PyFunction)test).getName() : "");
    configuration.getTarget().setTargetType(PyRunTargetVariant.PYTHON);
    configuration.getTarget().setTarget(name);
    configuration.setName("pytest in " + name);
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(PyTestConfiguration configuration, ConfigurationContext context) {
    for (PyTestConfigurationSelector selector : PyTestConfigurationSelector.EP.getExtensionList()) {
      if (selector.isFromContext(configuration, context)) return true;
    }
    PsiElement test = testAt(context.getPsiLocation());
    return test != null && test.equals(configuration.getTarget().asPsiElement(configuration));
  }

  /** The test function at the element, else the test module it is in, else null. */
  private static PsiElement testAt(PsiElement element) {
    if (element == null || !(element.getContainingFile() instanceof PyFile)) return null;
    String fileName = element.getContainingFile().getName();
    if (!fileName.startsWith("test_") && !fileName.endsWith("_test.py")) return null;
    PyFunction function = PsiTreeUtil.getParentOfType(element, PyFunction.class, false);
    if (function != null && function.getParent() instanceof PyFile && function.getName() != null && function.getName().startsWith("test")) return function;
    return element.getContainingFile();
  }
}
