// Stand-in for the host IDE's platform: one performing (or updating) of an action: its place, data context and presentation.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
  private final DataContext myDataContext;
  private final String myPlace;
  private final Presentation myPresentation;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place) {
    myDataContext = dataContext;
    myPresentation = presentation;
    myPlace = place;
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(dataContext, presentation == null ? new Presentation() : presentation, place);
  }

  public Project getProject() { return CommonDataKeys.PROJECT.getData(myDataContext); }
  public <T> T getData(DataKey<T> key) { return key.getData(myDataContext); }
  public DataContext getDataContext() { return myDataContext; }
  public String getPlace() { return myPlace; }
  public Presentation getPresentation() { return myPresentation; }
}
