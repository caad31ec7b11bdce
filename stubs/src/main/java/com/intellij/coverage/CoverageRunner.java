// Stand-in for the coverage plug-in: the tool that records a suite's coverage data.
package com.intellij.coverage;

public abstract class CoverageRunner {
}
