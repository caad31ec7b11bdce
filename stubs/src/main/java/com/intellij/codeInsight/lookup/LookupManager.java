// Stand-in for the host IDE's platform: the completion lookup's manager. No lookup list is shown here (the start prints the
// items), so no lookup opens or closes; it keeps the listeners of its "active lookup" property.
package com.intellij.codeInsight.lookup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class LookupManager {
  public static final String PROP_ACTIVE_LOOKUP = "activeLookup";
  private final PropertyChangeSupport mySupport = new PropertyChangeSupport(this);

  /**
   * Listeners are kept but never notified here, unlike IntelliJ.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) { mySupport.addPropertyChangeListener(listener); }
}
