package com.intellij.javascript;

import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parameter info of JavaScript calls: how one parameter of a signature reads ("...rest", "name?: type").
 */
public final class JSParameterInfoHandler {
  private JSParameterInfoHandler() {
  }

  /** The parameter as a signature shows it: its name (with "..." when rest, "?" when optional) and its type, with the type arguments applied. */
  @NotNull
  public static String getSignatureForParameter(@NotNull JSParameterItem parameter, @Nullable JSTypeSubstitutor typeSubstitutor) {
    StringBuilder text = new StringBuilder();
    if (parameter.isRest()) text.append("...");
    text.append(parameter.getName());
    if (parameter.isOptional() && !parameter.isRest()) text.append('?');
    JSType type = JSTypeUtils.applyGenericArguments(parameter.getSimpleType(), typeSubstitutor);
    if (type != null) text.append(": ").append(type.getTypeText());
    return text.toString();
  }
}
