// Stand-in for the host IDE's platform: a console filter: finds hyperlinks (and highlights) in a line of a console's output.
package com.intellij.execution.filters;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface Filter {
  Filter[] EMPTY_ARRAY = new Filter[0];

  /** What the filter finds in the line, which ends at entireLength (an offset in the whole output); null for nothing. */
  Result applyFilter(String line, int entireLength);

  interface HyperlinkInfo extends com.intellij.execution.filters.HyperlinkInfo {
  }

  /** A hyperlink to a place in a file. */
  interface FileHyperlinkInfo extends HyperlinkInfo {
    OpenFileDescriptor getDescriptor();
  }

  class ResultItem {
    private final int myHighlightStartOffset;
    private final int myHighlightEndOffset;
    private final HyperlinkInfo myHyperlinkInfo;

    public ResultItem(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      myHighlightStartOffset = highlightStartOffset;
      myHighlightEndOffset = highlightEndOffset;
      myHyperlinkInfo = hyperlinkInfo;
    }

    public int getHighlightStartOffset() { return myHighlightStartOffset; }

    public int getHighlightEndOffset() { return myHighlightEndOffset; }

    public HyperlinkInfo getHyperlinkInfo() { return myHyperlinkInfo; }
  }

  class Result {
    private final List<ResultItem> myResultItems;

    public Result(List<ResultItem> resultItems) { myResultItems = new ArrayList<>(resultItems); }

    public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      this(Collections.singletonList(new ResultItem(highlightStartOffset, highlightEndOffset, hyperlinkInfo)));
    }

    public List<ResultItem> getResultItems() { return myResultItems; }
  }
}
