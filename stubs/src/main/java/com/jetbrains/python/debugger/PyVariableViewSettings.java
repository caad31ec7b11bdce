// Stand-in for the IDE's Python plug-in: the settings a variables view offers on its toolbar: the simplified view, and when values
// are loaded (the policies, one chosen; those listening are told of a change).
package com.jetbrains.python.debugger;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.jetbrains.python.debugger.settings.PyDebuggerSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PyVariableViewSettings {
  private PyVariableViewSettings() { }

  public static class SimplifiedView extends ToggleAction {
    public SimplifiedView(PyDebugProcess debugProcess) { super("Simplified Variables View", null, null); }

    @Override
    public boolean isSelected(AnActionEvent e) { return PyDebuggerSettings.getInstance().isSimplifiedView(); }

    @Override
    public void setSelected(AnActionEvent e, boolean state) { PyDebuggerSettings.getInstance().setSimplifiedView(state); }
  }

  public static class VariablesPolicyGroup extends DefaultActionGroup {
    private final List<ValuesPolicyListener> myListeners = new CopyOnWriteArrayList<>();

    public VariablesPolicyGroup() {
      super("Variables Loading Policy", true);
      for (PyDebugValue.ValuesPolicy policy : PyDebugValue.ValuesPolicy.values()) {
        add(new ToggleAction(policy.name(), null, null) {
          @Override
          public boolean isSelected(AnActionEvent e) { return PyDebuggerSettings.getInstance().getValuesPolicy() == policy; }

          @Override
          public void setSelected(AnActionEvent e, boolean state) {
            if (!state || PyDebuggerSettings.getInstance().getValuesPolicy() == policy) return;
            PyDebuggerSettings.getInstance().setValuesPolicy(policy);
            for (ValuesPolicyListener listener : myListeners) listener.valuesPolicyUpdated();
          }
        });
      }
    }

    public void addValuesPolicyListener(ValuesPolicyListener listener) { myListeners.add(listener); }

    public interface ValuesPolicyListener {
      void valuesPolicyUpdated();
    }
  }
}
