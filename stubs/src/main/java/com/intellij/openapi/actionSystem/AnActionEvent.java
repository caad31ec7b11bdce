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

  /** The event of an action performed by a mouse click. */
  public static AnActionEvent createFromAnAction(AnAction action, java.awt.event.InputEvent event, String place, DataContext dataContext) {
    // The input event is dropped here, so getInputEvent gives null; the platform keeps it.
    Presentation presentation = new Presentation();
    presentation.copyFrom(action.getTemplatePresentation());
    return new AnActionEvent(dataContext, presentation, place);
  }

  /** The event of an action performed through an input event (a click, a key). */
  public static AnActionEvent createFromInputEvent(java.awt.event.InputEvent event, String place, Presentation presentation, DataContext dataContext) {
    AnActionEvent result = createFromDataContext(place, presentation, dataContext);
    result.myInputEvent = event;
    return result;
  }

  private java.awt.event.InputEvent myInputEvent;

  public java.awt.event.InputEvent getInputEvent() { return myInputEvent; }

  public Project getProject() { return CommonDataKeys.PROJECT.getData(myDataContext); }
  public <T> T getData(DataKey<T> key) { return key.getData(myDataContext); }
  public DataContext getDataContext() { return myDataContext; }
  public String getPlace() { return myPlace; }
  /** Whether the action is performed from a toolbar's button. */
  public boolean isFromActionToolbar() { return myPlace != null && myPlace.endsWith("Toolbar"); }
  public Presentation getPresentation() { return myPresentation; }
}
