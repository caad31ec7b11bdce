// Stand-in for the host IDE's platform: a runner's settings of a run configuration, kept in its XML.
package com.intellij.execution.configurations;

import org.jdom.Element;

public interface RunnerSettings {
  void readExternal(Element element);

  void writeExternal(Element element);
}
