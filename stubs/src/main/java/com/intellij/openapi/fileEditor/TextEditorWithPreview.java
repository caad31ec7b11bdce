// Stand-in for the host IDE's platform: a text editor and a preview of its file side by side (with the toolbar the subclass
// makes); as a text editor it is its text editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import java.awt.BorderLayout;

public class TextEditorWithPreview extends UserDataHolderBase implements TextEditor {
  protected final TextEditor myEditor;
  protected final FileEditor myPreview;
  private final String myName;
  private JComponent myComponent;

  public TextEditorWithPreview(TextEditor editor, FileEditor preview, String editorName) {
    myEditor = editor;
    myPreview = preview;
    myName = editorName;
  }

  public TextEditorWithPreview(TextEditor editor, FileEditor preview) { this(editor, preview, "TextEditorWithPreview"); }

  public TextEditor getTextEditor() { return myEditor; }
  public FileEditor getPreviewEditor() { return myPreview; }

  /** The toolbar above the two editors; none by default. */
  protected ActionToolbar createToolbar() { return null; }

  @Override
  public synchronized JComponent getComponent() {
    if (myComponent == null) {
      JPanel panel = new JPanel(new BorderLayout());
      ActionToolbar toolbar = createToolbar();
      if (toolbar != null) panel.add(toolbar.getComponent(), BorderLayout.NORTH);
      panel.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, myEditor.getComponent(), myPreview.getComponent()), BorderLayout.CENTER);
      myComponent = panel;
    }
    return myComponent;
  }

  @Override public String getName() { return myName; }
  @Override public Editor getEditor() { return myEditor.getEditor(); }
  @Override public VirtualFile getFile() { return myEditor.getFile(); }

  @Override
  public void dispose() {
    // Only the preview is disposed here, unlike the IDE, which disposes the text editor too.
    if (myPreview instanceof com.intellij.openapi.Disposable) Disposer.dispose((com.intellij.openapi.Disposable)myPreview);
  }
}
