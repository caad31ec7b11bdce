// Stand-in for the host IDE's platform: a usage found by a search.
package com.intellij.usages;

public interface Usage {
}
