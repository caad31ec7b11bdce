// Stand-in for the host IDE's platform: a dotted name (a.b.c) as its components.
package com.intellij.psi.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class QualifiedName {
  private final List<String> myComponents;

  private QualifiedName(List<String> components) { myComponents = Collections.unmodifiableList(new ArrayList<>(components)); }

  public static QualifiedName fromComponents(String... components) { return new QualifiedName(Arrays.asList(components)); }

  /**
   * Empty parts are kept here ("a..b" has three components); the platform's split drops them.
   */
  public static QualifiedName fromDottedString(String name) { return new QualifiedName(name.isEmpty() ? List.of() : Arrays.asList(name.split("\\.", -1))); }

  public List<String> getComponents() { return myComponents; }
  public int getComponentCount() { return myComponents.size(); }
  public String getFirstComponent() { return myComponents.isEmpty() ? null : myComponents.get(0); }
  public String getLastComponent() { return myComponents.isEmpty() ? null : myComponents.get(myComponents.size() - 1); }
  public QualifiedName removeLastComponent() { return new QualifiedName(myComponents.subList(0, Math.max(0, myComponents.size() - 1))); }

  public QualifiedName append(String name) {
    List<String> components = new ArrayList<>(myComponents);
    components.add(name);
    return new QualifiedName(components);
  }

  @Override public boolean equals(Object o) { return o instanceof QualifiedName && ((QualifiedName)o).myComponents.equals(myComponents); }
  @Override public int hashCode() { return myComponents.hashCode(); }
  @Override public String toString() { return String.join(".", myComponents); }
}
