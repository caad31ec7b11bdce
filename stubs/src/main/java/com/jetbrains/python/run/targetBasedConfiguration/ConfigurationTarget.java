// Stand-in for the IDE's Python plug-in: the target of a test run configuration, stored as the options TARGET_TYPE and TARGET. A
// Python target is a qualified name looked up from the configuration's working folder: each name a package folder, module, class,
// function or method inside the one before.
package com.jetbrains.python.run.targetBasedConfiguration;

import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.psi.impl.PyResolveUtil;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import org.jdom.Element;

public class ConfigurationTarget implements TargetWithVariant, Cloneable {
  private String myTarget = "";
  private PyRunTargetVariant myTargetType = PyRunTargetVariant.PYTHON;

  @Override public String getTarget() { return myTarget; }
  public void setTarget(String target) { myTarget = target == null ? "" : target; }
  @Override public PyRunTargetVariant getTargetType() { return myTargetType; }
  public void setTargetType(PyRunTargetVariant targetType) { myTargetType = targetType; }

  /** What a Python target names (from the configuration's working folder), or the file or folder of a path; else null. */
  public PsiElement asPsiElement(AbstractPythonRunConfiguration<?> configuration) {
    PsiManager manager = PsiManager.getInstance(configuration.getProject());
    if (myTargetType == PyRunTargetVariant.PATH) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(myTarget);
      return file == null ? null : file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
    }
    if (myTargetType != PyRunTargetVariant.PYTHON || myTarget.isEmpty()) return null;
    VirtualFile folder = LocalFileSystem.getInstance().findFileByPath(configuration.getWorkingDirectorySafe());
    PsiElement element = folder == null ? null : manager.findDirectory(folder);
    // Names are resolved only from the working folder here, while the plug-in also searches the
    // module's roots and the SDK's paths.
    for (String name : myTarget.split("\\.")) {
      if (element == null) return null;
      element = PyResolveUtil.resolveMember(element, name);
    }
    return element;
  }

  public void readExternal(Element element) {
    myTargetType = PyRunTargetVariant.valueOf(JDOMExternalizerUtil.readField(element, "TARGET_TYPE", PyRunTargetVariant.PYTHON.name()));
    setTarget(JDOMExternalizerUtil.readField(element, "TARGET", ""));
  }

  public void writeExternal(Element element) {
    JDOMExternalizerUtil.writeField(element, "TARGET_TYPE", myTargetType.name());
    JDOMExternalizerUtil.writeField(element, "TARGET", myTarget);
  }

  @Override
  public ConfigurationTarget clone() {
    try {
      return (ConfigurationTarget)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
