// Stand-in for the host IDE's platform: marks what may run while indexes are being built.
package com.intellij.openapi.project;

public interface DumbAware { }
