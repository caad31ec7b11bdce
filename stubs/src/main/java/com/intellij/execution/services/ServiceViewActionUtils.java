// Stand-in for the host IDE's platform: the nodes of the Services view an action works on: the selected items of that class.
package com.intellij.execution.services;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.util.containers.JBIterable;

public final class ServiceViewActionUtils {
  private ServiceViewActionUtils() { }

  public static <T> JBIterable<T> getTargets(AnActionEvent e, Class<T> clazz) {
    Object[] items = e.getData(PlatformDataKeys.SELECTED_ITEMS);
    return items == null ? JBIterable.empty() : JBIterable.of(items).filter(clazz);
  }
}
