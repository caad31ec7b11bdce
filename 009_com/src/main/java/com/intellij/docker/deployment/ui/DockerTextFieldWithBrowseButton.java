package com.intellij.docker.deployment.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.jetbrains.annotations.NotNull;

/**
 * A text field with a button beside it ("..."), whose listeners hear when the value changes.
 */
abstract class DockerTextFieldWithBrowseButton extends JPanel {
  private final JTextField myTextField = new JTextField();
  private final JButton myButton = new JButton("...");
  /**
   * Kept apart from the button's action listeners; they hear only what fireStateChanged sends.
   */
  private final EventListenerList myChangeListeners = new EventListenerList();

  DockerTextFieldWithBrowseButton() {
    super(new BorderLayout());
    add(myTextField, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
  }

  /**
   * Only the text field; the button stays enabled.
   */
  public void setEditable(boolean editable) {
    myTextField.setEditable(editable);
  }

  /** Listens to the button. */
  public void addActionListener(@NotNull ActionListener listener) {
    // Only the button's presses reach these listeners, not typing.
    myButton.addActionListener(listener);
  }

  @NotNull
  public String getText() {
    return myTextField.getText();
  }

  public void setText(@NotNull String text) {
    myTextField.setText(text);
  }

  public void addChangeListener(@NotNull ChangeListener listener) {
    myChangeListeners.add(ChangeListener.class, listener);
  }

  /**
   * Not tied to the text field: listeners hear a change only when this is called.
   */
  protected void fireStateChanged() {
    ChangeEvent event = new ChangeEvent(this);
    // getListeners returns a fresh array, so a listener may add or remove listeners while
    // notified.
    for (ChangeListener listener : myChangeListeners.getListeners(ChangeListener.class)) listener.stateChanged(event);
  }
}
