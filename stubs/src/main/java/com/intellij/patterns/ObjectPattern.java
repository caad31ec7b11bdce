// Stand-in for the host IDE's platform: a pattern on objects of a class, with the conditions added to it.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T> {
  private final Class<T> myAcceptedClass;
  private final List<PatternCondition<? super T>> myConditions = new ArrayList<>();
  private final InitialPatternCondition<T> myInitialCondition;

  protected ObjectPattern(Class<T> aClass) { myAcceptedClass = aClass; myInitialCondition = null; }

  /** A pattern whose first condition is the given one (the class check and what it adds). */
  protected ObjectPattern(InitialPatternCondition<T> condition) { myAcceptedClass = condition.getAcceptedClass(); myInitialCondition = condition; }

  @Override
  public boolean accepts(Object o) { return accepts(o, new ProcessingContext()); }

  @Override
  @SuppressWarnings("unchecked")
  public boolean accepts(Object o, ProcessingContext context) {
    if (!myAcceptedClass.isInstance(o)) return false;
    if (myInitialCondition != null && !myInitialCondition.accepts(o, context)) return false;
    for (PatternCondition<? super T> condition : myConditions) {
      if (!((PatternCondition<Object>)condition).accepts(o, context)) return false;
    }
    return true;
  }

  /** This pattern that the object also matches the other pattern. */
  public Self and(ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("and") {
      @Override
      public boolean accepts(T t, ProcessingContext context) { return pattern.accepts(t, context); }
    });
  }

  /** This pattern with one more condition. */
  @SuppressWarnings("unchecked")
  public Self with(PatternCondition<? super T> condition) {
    myConditions.add(condition);
    return (Self)this;
  }
}
