// Stand-in for the coverage plug-in: the coverage support of a language (how its suites are run, read and shown).
package com.intellij.coverage;

public abstract class CoverageEngine {
}
