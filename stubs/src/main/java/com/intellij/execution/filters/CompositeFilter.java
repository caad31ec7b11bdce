// Stand-in for the host IDE's platform: filters applied together (all that each finds).
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class CompositeFilter implements Filter {
  private final List<Filter> myFilters = new ArrayList<>();

  public CompositeFilter(Project project) { }

  public void addFilter(Filter filter) { myFilters.add(filter); }

  public List<Filter> getFilters() { return new ArrayList<>(myFilters); }

  public boolean isEmpty() { return myFilters.isEmpty(); }

  @Override
  public Result applyFilter(String line, int entireLength) {
    List<ResultItem> items = new ArrayList<>();
    // Runs every filter even while indexing, unlike the platform.
    for (Filter filter : myFilters) {
      Result result = filter.applyFilter(line, entireLength);
      if (result != null) items.addAll(result.getResultItems());
    }
    return items.isEmpty() ? null : new Result(items);
  }
}
