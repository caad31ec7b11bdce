// Stand-in for the IDE's Python plug-in: base of the run configurations of Python test runners that run a target (see
// ConfigurationTarget) with additional arguments (option ADDITIONAL_ARGUMENTS). The run hands the runner's helper the target as the
// runner names tests (a file or folder path, "::" before a class, function or method) and then the additional arguments.
package com.jetbrains.python.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.run.targetBasedConfiguration.ConfigurationTarget;
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;

public abstract class PyAbstractTestConfiguration extends AbstractPythonTestRunConfiguration<PyAbstractTestConfiguration> {
  private ConfigurationTarget myTarget = new ConfigurationTarget();
  private String myAdditionalArguments = "";

  protected PyAbstractTestConfiguration(Project project, ConfigurationFactory factory) { super(project, factory); }

  /** The helper script that runs the tests. */
  protected abstract PythonHelper getRunner();

  public ConfigurationTarget getTarget() { return myTarget; }
  public String getAdditionalArguments() { return myAdditionalArguments; }
  public void setAdditionalArguments(String additionalArguments) { myAdditionalArguments = additionalArguments == null ? "" : additionalArguments; }

  /** The settings form of this stand-in: none (no job edits the settings through a form). */
  @Override
  protected SettingsEditor<PyAbstractTestConfiguration> createConfigurationEditor() { return null; }

  /** The target as the runner names tests: the path, or for a Python target the file of what it names, "::" before its members. */
  public List<String> getTestSpecs() {
    List<String> specs = new ArrayList<>();
    if (myTarget.getTargetType() == PyRunTargetVariant.PATH) specs.add(myTarget.getTarget());
    if (myTarget.getTargetType() == PyRunTargetVariant.PYTHON) {
      PsiElement element = myTarget.asPsiElement(this);
      StringBuilder members = new StringBuilder();
      for (PsiElement owner = element; owner instanceof PyFunction || owner instanceof PyClass; owner = PsiTreeUtil.getParentOfType(owner, PyClass.class)) {
        members.insert(0, "::" + ((PsiNamedElement)owner).getName());
      }
      PsiElement item = element instanceof PyFunction || element instanceof PyClass ? element.getContainingFile() : element;
      VirtualFile file = item instanceof PsiFileSystemItem ? ((PsiFileSystemItem)item).getVirtualFile() : null;
      specs.add(file == null ? myTarget.getTarget() : file.getPath() + members);
    }
    for (String argument : myAdditionalArguments.trim().split("\\s+")) if (!argument.isEmpty()) specs.add(argument);
    return specs;
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    return new PythonTestCommandLineStateBase<PyAbstractTestConfiguration>(this, environment) {
      @Override protected PythonHelper getRunner() { return myConfiguration.getRunner(); }
      @Override protected List<String> getTestSpecs() { return myConfiguration.getTestSpecs(); }
    };
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    myTarget.readExternal(element);
    myAdditionalArguments = JDOMExternalizerUtil.readField(element, "ADDITIONAL_ARGUMENTS", "");
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    myTarget.writeExternal(element);
    JDOMExternalizerUtil.writeField(element, "ADDITIONAL_ARGUMENTS", myAdditionalArguments);
  }

  @Override
  public RunConfiguration clone() {
    PyAbstractTestConfiguration clone = (PyAbstractTestConfiguration)super.clone();
    clone.myTarget = myTarget.clone();
    return clone;
  }
}
