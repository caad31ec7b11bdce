// Stand-in for the host IDE's platform: the code analysis settings of the editor (kept in the config folder's
// editor.codeinsight.xml, component DaemonCodeAnalyzerSettings: <option name="SHOW_METHOD_SEPARATORS" value="true"/>).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

@State(name = "DaemonCodeAnalyzerSettings", storages = @Storage("editor.codeinsight.xml"))
public class DaemonCodeAnalyzerSettings implements PersistentStateComponent<DaemonCodeAnalyzerSettings> {
  public boolean SHOW_METHOD_SEPARATORS;

  public static DaemonCodeAnalyzerSettings getInstance() { return ServiceManager.getService(DaemonCodeAnalyzerSettings.class); }

  @Override
  public DaemonCodeAnalyzerSettings getState() { return this; }

  @Override
  public void loadState(DaemonCodeAnalyzerSettings state) { SHOW_METHOD_SEPARATORS = state.SHOW_METHOD_SEPARATORS; }
}
