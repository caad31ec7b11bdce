// Stand-in for the host IDE's platform: deletes what a view's selection holds (the Delete action asks it).
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

public interface DeleteProvider {
  boolean canDeleteElement(DataContext dataContext);

  void deleteElement(DataContext dataContext);
}
