package com.intellij.lang.javascript.psi.resolve.context;

import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import org.jetbrains.annotations.NotNull;

/** Evaluation of a property of an object destructuring pattern: the type found is replaced by that property's type. */
public class JSApplyDestructuringPropertyElement extends JSApplyPropertyElement {
  @NotNull private final JSDestructuringProperty myProperty;

  public JSApplyDestructuringPropertyElement(@NotNull JSDestructuringProperty property) {
    // String.valueOf turns a null property name into the text "null", so the base's non-null name
    // always holds and a nameless property is looked up as "null".
    super(String.valueOf(property.getName()));
    myProperty = property;
  }

  @NotNull
  public JSDestructuringProperty getProperty() {
    return myProperty;
  }
}
