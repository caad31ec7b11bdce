// Stand-in for the host IDE's platform: a text editor over a document, with its caret, scrolling and highlighters (no window:
// nothing is painted); caret and scrolling listeners are told of each move.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.VisibleAreaEvent;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorImpl implements EditorEx {
  private final Document myDocument;
  private final Project myProject;
  private int myCaretOffset;
  private int myScrollY;
  private final List<CaretListener> myCaretListeners = new CopyOnWriteArrayList<>();
  private final List<VisibleAreaListener> myVisibleAreaListeners = new CopyOnWriteArrayList<>();
  private final MarkupModel myMarkupModel = new MarkupModel();
  private final JComponent myContentComponent = new JPanel();

  public EditorImpl(Document document, Project project) {
    myDocument = document;
    myProject = project;
  }

  @Override public Document getDocument() { return myDocument; }
  @Override public Project getProject() { return myProject; }
  @Override public VirtualFile getVirtualFile() { return FileDocumentManager.getInstance().getFile(myDocument); }
  @Override public MarkupModel getMarkupModel() { return myMarkupModel; }
  @Override public JComponent getContentComponent() { return myContentComponent; }

  private final Caret myCaret = new Caret() {
    @Override public Editor getEditor() { return EditorImpl.this; }
    @Override public int getOffset() { return myCaretOffset; }
    @Override public LogicalPosition getLogicalPosition() { return offsetToLogicalPosition(myCaretOffset); }
  };

  /** The selection; with nothing selected it starts and ends at the caret, as the host's does. */
  private final com.intellij.openapi.editor.SelectionModel mySelectionModel = new com.intellij.openapi.editor.SelectionModel() {
    @Override public int getSelectionStart() { return hasSelection() ? super.getSelectionStart() : myCaretOffset; }
    @Override public int getSelectionEnd() { return hasSelection() ? super.getSelectionEnd() : myCaretOffset; }
    @Override public String getSelectedText() {
      return hasSelection() ? myDocument.getCharsSequence().subSequence(getSelectionStart(), getSelectionEnd()).toString() : null;
    }
  };

  @Override public com.intellij.openapi.editor.SelectionModel getSelectionModel() { return mySelectionModel; }

  @Override
  public CaretModel getCaretModel() {
    return new CaretModel() {
      @Override public int getOffset() { return myCaretOffset; }

      @Override
      public void moveToOffset(int offset) {
        // the caret moves in the text of the tree: its changes not yet in the document come in first
        if (myProject != null) com.intellij.psi.PsiDocumentManager.getInstance(myProject).takeTreeChanges(myDocument);
        LogicalPosition old = myCaret.getLogicalPosition();
        myCaretOffset = Math.max(0, Math.min(offset, myDocument.getTextLength()));
        LogicalPosition now = myCaret.getLogicalPosition();
        if (!now.equals(old)) for (CaretListener listener : myCaretListeners) listener.caretPositionChanged(new CaretEvent(myCaret, old, now));
      }

      @Override public Caret getPrimaryCaret() { return myCaret; }

      @Override
      public void addCaretListener(CaretListener listener, Disposable parentDisposable) {
        myCaretListeners.add(listener);
        Disposer.register(parentDisposable, () -> myCaretListeners.remove(listener));
      }
    };
  }

  /** The visible area: a view of 50 lines and 100 columns, from the line scrolled to. */
  @Override
  public ScrollingModel getScrollingModel() {
    return new ScrollingModel() {
      @Override public Rectangle getVisibleArea() { return new Rectangle(0, myScrollY, 100 * CHAR_WIDTH, 50 * LINE_HEIGHT); }

      @Override
      public void scrollVertically(int scrollOffset) {
        Rectangle old = getVisibleArea();
        myScrollY = Math.max(0, scrollOffset);
        if (myScrollY != old.y) for (VisibleAreaListener listener : myVisibleAreaListeners) listener.visibleAreaChanged(new VisibleAreaEvent(EditorImpl.this, old, getVisibleArea()));
      }

      @Override
      public void scrollToCaret(ScrollType scrollType) {
        // The scroll type is ignored; the view only moves as far as it takes to show the caret's
        // line, while the platform's editor centres it for CENTER.
        int y = offsetToXY(myCaretOffset).y;
        Rectangle area = getVisibleArea();
        if (y < area.y) scrollVertically(y);
        else if (y + LINE_HEIGHT > area.y + area.height) scrollVertically(y + LINE_HEIGHT - area.height);
      }

      @Override public void addVisibleAreaListener(VisibleAreaListener listener) { myVisibleAreaListeners.add(listener); }
    };
  }
}
