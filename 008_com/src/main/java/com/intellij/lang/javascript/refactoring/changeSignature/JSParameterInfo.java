package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.refactoring.changeSignature.ParameterInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter of a changed JavaScript signature: its name, type, initializer (the default written in the declaration), the value
 * the calls pass for it when it is new (default value), its index in the old signature (-1: new) and whether it is a rest
 * ("...name") or optional ("name?") one.
 */
public class JSParameterInfo implements ParameterInfo {
  public static final JSParameterInfo[] EMPTY_ARRAY = new JSParameterInfo[0];

  @NotNull private final String myName;
  @NotNull private final String myTypeText;
  @NotNull private final String myInitializer;
  @NotNull private final String myDefaultValue;
  private final int myOldIndex;
  private final boolean myRest;
  private final boolean myOptional;

  public JSParameterInfo(@NotNull String name, @Nullable String typeText, @Nullable String initializer, @Nullable String defaultValue,
                         int oldIndex) {
    // The parameter is neither rest nor optional.
    this(name, typeText, initializer, defaultValue, oldIndex, false, false);
  }

  public JSParameterInfo(@NotNull String name, @Nullable String typeText, @Nullable String initializer, @Nullable String defaultValue,
                         int oldIndex, boolean rest, boolean optional) {
    myName = name;
    // Null texts become "", so the getters never return null and the emptiness checks work.
    myTypeText = StringUtil.notNullize(typeText);
    myInitializer = StringUtil.notNullize(initializer);
    myDefaultValue = StringUtil.notNullize(defaultValue);
    myOldIndex = oldIndex;
    myRest = rest;
    myOptional = optional;
  }

  @Override
  @NotNull
  public String getName() {
    return myName;
  }

  @Override
  public int getOldIndex() {
    return myOldIndex;
  }

  @NotNull
  public String getTypeText() {
    return myTypeText;
  }

  /** The default written in the declaration ("= value"), or "". */
  @NotNull
  public String getInitializer() {
    return myInitializer;
  }

  /** What the calls pass for the parameter when it is new, or "". */
  @NotNull
  public String getDefaultValue() {
    return myDefaultValue;
  }

  public boolean isRest() {
    return myRest;
  }

  public boolean isOptional() {
    return myOptional;
  }

  /** Whether the name is a destructuring pattern ("{a, b}", "[x, y]"). */
  public boolean isDestructuringParameter() {
    // This goes by the first character, as names taken from a pattern's text begin with "{" or
    // "[".
    return myName.startsWith("{") || myName.startsWith("[");
  }

  /** The parameter as the declaration writes it: "...name?: type = initializer" (the parts it has). */
  @NotNull
  public String getDeclarationText() {
    // For example, a rest parameter "args" of type "number[]" gives "...args: number[]". An
    // optional "b" of type "string" with initializer "''" gives "b?: string = ''".
    StringBuilder text = new StringBuilder();
    if (myRest) text.append("...");
    text.append(myName);
    if (myOptional) text.append('?');
    if (!myTypeText.isEmpty()) text.append(": ").append(myTypeText);
    if (!myInitializer.isEmpty()) text.append(" = ").append(myInitializer);
    return text.toString();
  }
}
