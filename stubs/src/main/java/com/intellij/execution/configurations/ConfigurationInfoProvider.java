// Stand-in for the host IDE's platform: what a runner is told of the configuration it makes settings for.
package com.intellij.execution.configurations;

public interface ConfigurationInfoProvider {
  RunProfile getConfiguration();
}
