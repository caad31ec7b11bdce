// Stand-in for the host IDE's platform: the first condition of a pattern: that the object is of the class.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public abstract class InitialPatternCondition<T> {
  private final Class<T> myAcceptedClass;

  protected InitialPatternCondition(Class<T> aAcceptedClass) { myAcceptedClass = aAcceptedClass; }

  public Class<T> getAcceptedClass() { return myAcceptedClass; }

  public boolean accepts(Object o, ProcessingContext context) { return myAcceptedClass.isInstance(o); }
}
