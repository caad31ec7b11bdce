// Stand-in for the IDE's Python plug-in: the debugger's settings: when values are loaded, whether the variables view is simplified.
package com.jetbrains.python.debugger.settings;

import com.jetbrains.python.debugger.PyDebugValue;

/**
 * Held in memory only here; the plug-in's settings are saved.
 */
public final class PyDebuggerSettings {
  private static final PyDebuggerSettings INSTANCE = new PyDebuggerSettings();

  private volatile PyDebugValue.ValuesPolicy myValuesPolicy = PyDebugValue.ValuesPolicy.SYNC;
  private volatile boolean mySimplifiedView = true;

  private PyDebuggerSettings() { }

  public static PyDebuggerSettings getInstance() { return INSTANCE; }

  public PyDebugValue.ValuesPolicy getValuesPolicy() { return myValuesPolicy; }

  public void setValuesPolicy(PyDebugValue.ValuesPolicy valuesPolicy) { myValuesPolicy = valuesPolicy; }

  public boolean isSimplifiedView() { return mySimplifiedView; }

  public void setSimplifiedView(boolean simplifiedView) { mySimplifiedView = simplifiedView; }
}
