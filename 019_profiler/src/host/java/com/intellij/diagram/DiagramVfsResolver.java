// Stand-in for the host IDE's diagram framework: names a diagram's elements so that a saved diagram finds them again.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

public interface DiagramVfsResolver<T> {
  /**
   * resolveElementByFQN must give the element back from this name for a saved diagram to find it
   * again.
   */
  String getQualifiedName(T element);

  T resolveElementByFQN(String fqn, Project project);
}
