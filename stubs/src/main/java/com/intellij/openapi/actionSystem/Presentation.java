// Stand-in for the host IDE's platform: how an action shows: its text, description, icon, whether it is enabled and visible.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public final class Presentation implements Cloneable {
  private String myText;
  private String myDescription;
  private Icon myIcon;
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public Presentation() { }

  public String getText() { return myText; }
  public void setText(String text) { myText = text; }
  public String getDescription() { return myDescription; }
  public void setDescription(String description) { myDescription = description; }
  public Icon getIcon() { return myIcon; }
  public void setIcon(Icon icon) { myIcon = icon; }
  public boolean isEnabled() { return myEnabled; }
  public void setEnabled(boolean enabled) { myEnabled = enabled; }
  public boolean isVisible() { return myVisible; }
  public void setVisible(boolean visible) { myVisible = visible; }
  public void setEnabledAndVisible(boolean value) { myEnabled = value; myVisible = value; }
  public boolean isEnabledAndVisible() { return myEnabled && myVisible; }
  private final java.util.Map<com.intellij.openapi.util.Key<?>, Object> myClientProperties = new java.util.concurrent.ConcurrentHashMap<>();
  /** A value the action's component keeps with the presentation. */
  @SuppressWarnings("unchecked")
  public <T> T getClientProperty(com.intellij.openapi.util.Key<T> key) { return (T)myClientProperties.get(key); }
  public <T> void putClientProperty(com.intellij.openapi.util.Key<T> key, T value) {
    if (value == null) myClientProperties.remove(key);
    else myClientProperties.put(key, value);
  }
  private final java.util.Map<String, Object> myNamedProperties = new java.util.concurrent.ConcurrentHashMap<>();
  /** A value kept by name (a toggle's "selected", ...). */
  public void putClientProperty(String key, Object value) {
    if (value == null) myNamedProperties.remove(key);
    else myNamedProperties.put(key, value);
  }

  public void copyFrom(Presentation other) {
    myText = other.myText;
    myDescription = other.myDescription;
    myIcon = other.myIcon;
    myEnabled = other.myEnabled;
    myVisible = other.myVisible;
  }

  @Override
  public Presentation clone() {
    try { return (Presentation)super.clone(); } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
  }
}
