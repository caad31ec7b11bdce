// Stand-in for the host IDE's platform: collects the highlighting of one pass over a file.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;

import java.util.ArrayList;
import java.util.List;

public class HighlightInfoHolder {
  private final List<HighlightInfo> myInfos = new ArrayList<>();

  public boolean add(HighlightInfo info) { return info != null && myInfos.add(info); }
  public List<HighlightInfo> getInfos() { return myInfos; }
}
