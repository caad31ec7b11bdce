// Stand-in for the coverage plug-in: a set of coverage data: its name, engine and the data it loads.
package com.intellij.coverage;

import com.intellij.rt.coverage.data.ProjectData;

public interface CoverageSuite {
  String getPresentableName();

  CoverageEngine getCoverageEngine();

  boolean isCoverageByTestApplicable();

  /** Reads the suite's data (null when there is none). */
  ProjectData loadProjectInfo();
}
