// Stand-in for the coverage plug-in: a suite with a name, its data file's provider and the time it was recorded; the data it loads
// is kept once read.
package com.intellij.coverage;

import com.intellij.rt.coverage.data.ProjectData;

public abstract class BaseCoverageSuite implements CoverageSuite {
  private final String myName;
  private final CoverageFileProvider myFileProvider;
  private final long myTimestamp;
  private ProjectData myData;

  protected BaseCoverageSuite(String name, CoverageFileProvider fileProvider, long lastCoverageTimeStamp, boolean coverageByTestEnabled,
                              boolean tracingEnabled, boolean trackTestFolders, CoverageRunner coverageRunner) {
    // Unlike the plug-in's suite, this stub drops the flags and runner.
    myName = name;
    myFileProvider = fileProvider;
    myTimestamp = lastCoverageTimeStamp;
  }

  @Override
  public String getPresentableName() { return myName; }

  public CoverageFileProvider getCoverageDataFileProvider() { return myFileProvider; }

  public long getLastCoverageTimeStamp() { return myTimestamp; }

  /** The suite's data, loaded on first use. */
  public synchronized ProjectData getCoverageData() {
    if (myData == null) myData = loadProjectInfo();
    return myData;
  }
}
