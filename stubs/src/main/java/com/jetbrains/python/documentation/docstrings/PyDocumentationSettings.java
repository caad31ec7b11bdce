// Stand-in for the IDE's Python plug-in: a module's documentation settings: the doc string format (a module service, kept by the
// settings store in the module's file).
package com.jetbrains.python.documentation.docstrings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;

@State(name = "PyDocumentationSettings")
public class PyDocumentationSettings implements PersistentStateComponent<PyDocumentationSettings> {
  private DocStringFormat myFormat = DocStringFormat.PLAIN;

  public static PyDocumentationSettings getInstance(Module module) { return ModuleServiceManager.getService(module, PyDocumentationSettings.class); }

  public DocStringFormat getFormat() { return myFormat; }

  public void setFormat(DocStringFormat format) { myFormat = format; }

  @Override public PyDocumentationSettings getState() { return this; }

  @Override public void loadState(PyDocumentationSettings state) { myFormat = state.myFormat; }
}
