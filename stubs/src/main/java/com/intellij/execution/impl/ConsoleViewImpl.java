// Stand-in for the host IDE's platform: a console whose component is a text area holding what was printed. The printed text is kept
// in a document too (as it is printed), which the console's editor shows; links print as their text and are kept by offset.
package com.intellij.execution.impl;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.util.Map;
import java.util.TreeMap;

public class ConsoleViewImpl implements ConsoleView {
  private final JTextArea myText = new JTextArea();
  private final Document myDocument = new DocumentImpl("");
  private final Map<Integer, HyperlinkInfo> myHyperlinks = new TreeMap<>();
  private final com.intellij.openapi.project.Project myProject;
  private EditorEx myEditor;

  public ConsoleViewImpl() {
    this(null);
  }

  protected ConsoleViewImpl(com.intellij.openapi.project.Project project) {
    myProject = project;
    myText.setEditable(false);
  }

  /** A console of the project (the scope, viewer mode and filters change nothing in this host). */
  public ConsoleViewImpl(com.intellij.openapi.project.Project project, com.intellij.psi.search.GlobalSearchScope searchScope,
                         boolean viewer, boolean usePredefinedMessageFilter) {
    this(project);
  }

  /** Prints what the process writes: its standard output, its error output and the messages about it. */
  public void attachToProcess(com.intellij.execution.process.ProcessHandler processHandler) {
    processHandler.addProcessListener(new com.intellij.execution.process.ProcessListener() {
      @Override
      public void onTextAvailable(com.intellij.execution.process.ProcessEvent event, com.intellij.openapi.util.Key outputType) {
        print(event.getText(), outputType == com.intellij.execution.process.ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                               : outputType == com.intellij.execution.process.ProcessOutputTypes.SYSTEM ? ConsoleViewContentType.SYSTEM_OUTPUT
                               : ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  public JComponent getPreferredFocusableComponent() {
    return myText;
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    print(text, contentType, null);
  }

  /** Prints the text (a link when info is given). */
  public void print(String text, ConsoleViewContentType contentType, HyperlinkInfo info) {
    synchronized (myDocument) {
      if (info != null) myHyperlinks.put(myDocument.getTextLength(), info);
      myDocument.insertString(myDocument.getTextLength(), text);
    }
    SwingUtilities.invokeLater(() -> myText.append(text));
  }

  @Override
  public void printHyperlink(String hyperlinkText, HyperlinkInfo info) {
    print(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT, info);
  }

  /** The link printed at the offset, or null. */
  public HyperlinkInfo getHyperlinkAt(int offset) {
    synchronized (myDocument) {
      return myHyperlinks.get(offset);
    }
  }

  @Override
  public int getContentSize() {
    synchronized (myDocument) {
      return myDocument.getTextLength();
    }
  }

  /** The text printed so far. */
  public String getText() {
    synchronized (myDocument) {
      return myDocument.getText();
    }
  }

  /**
   * Empty because print writes straight into the document, so nothing is ever deferred; the
   * platform's console buffers output and flushes it here.
   */
  public void flushDeferredText() {
  }

  @Override
  public boolean hasDeferredOutput() { return false; }

  @Override
  public void clear() {
    doClear();
  }

  protected void doClear() {
    synchronized (myDocument) {
      myDocument.setText("");
      myHyperlinks.clear();
    }
    SwingUtilities.invokeLater(() -> myText.setText(""));
  }

  /** The editor showing the printed text. */
  public synchronized EditorEx getEditor() {
    if (myEditor == null) myEditor = new EditorImpl(myDocument, myProject);
    return myEditor;
  }

  @Override
  public JComponent getComponent() {
    return myText;
  }

  /** Clear All. */
  @Override
  public AnAction[] createConsoleActions() {
    // Only Clear All here; the platform's console offers more actions.
    return new AnAction[]{new AnAction("Clear All") {
      @Override
      public void actionPerformed(AnActionEvent e) {
        clear();
      }
    }};
  }

  @Override
  public void dispose() {
  }
}
