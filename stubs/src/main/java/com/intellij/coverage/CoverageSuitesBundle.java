// Stand-in for the coverage plug-in: the suites shown together over the source: their data, and the gutter mark of each line.
package com.intellij.coverage;

import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import com.intellij.util.Function;

import java.util.TreeMap;

public class CoverageSuitesBundle {
  private final CoverageSuite[] mySuites;

  public CoverageSuitesBundle(CoverageSuite suite) { this(new CoverageSuite[]{suite}); }

  public CoverageSuitesBundle(CoverageSuite[] suites) { mySuites = suites; }

  public CoverageSuite[] getSuites() { return mySuites; }

  public CoverageEngine getCoverageEngine() { return mySuites[0].getCoverageEngine(); }

  /** The data of the suites (the first suite's; suites are not merged here). */
  public ProjectData getCoverageData() {
    for (CoverageSuite suite : mySuites) {
      ProjectData data = suite instanceof BaseCoverageSuite ? ((BaseCoverageSuite)suite).getCoverageData() : suite.loadProjectInfo();
      if (data != null) return data;
    }
    return null;
  }

  /** The gutter mark of the line (of the class's lines), or null for none; a bundle of a language makes its own. */
  public LineMarkerRendererWithErrorStripe getLineMarkerRenderer(int lineNumber, String className, TreeMap<Integer, LineData> lines,
                                                                 boolean coverageByTestApplicable, CoverageSuitesBundle coverageSuite,
                                                                 Function<Integer, Integer> newToOldConverter,
                                                                 Function<Integer, Integer> oldToNewConverter, boolean subCoverageActive) {
    return null;
  }
}
