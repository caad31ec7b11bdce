// Stand-in for the host IDE's platform: told before and after any action is performed (on the application's bus).
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.util.messages.Topic;

public interface AnActionListener {
  Topic<AnActionListener> TOPIC = new Topic<>("action changes", AnActionListener.class);

  default void beforeActionPerformed(AnAction action, DataContext dataContext, AnActionEvent event) { }

  default void afterActionPerformed(AnAction action, DataContext dataContext, AnActionEvent event) { }
}
