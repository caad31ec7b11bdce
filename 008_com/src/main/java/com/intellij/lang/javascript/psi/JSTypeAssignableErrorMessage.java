package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.openapi.util.Key;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One reason in the chain of why a type is not assignable to another, recorded in a processing context that tracks
 * them.
 */
public final class JSTypeAssignableErrorMessage {
  /** The chain of reasons (outermost first) in a context that tracks them. */
  public static final Key<List<JSTypeAssignableErrorMessage>> NOT_ASSIGNABLE_CHAIN_KEY = Key.create("js.type.not.assignable.chain");

  @NotNull private final String myKey;
  @NotNull private final Object[] myParams;

  private JSTypeAssignableErrorMessage(@NotNull String key, @NotNull Object[] params) {
    myKey = key;
    myParams = params;
  }

  /** Makes the context record the reasons of the comparisons made with it. */
  public static void startTracking(@NotNull ProcessingContext context) {
    // Each call puts in a fresh list, so starting again drops the reasons recorded before.
    context.put(NOT_ASSIGNABLE_CHAIN_KEY, new ArrayList<>());
  }

  /** Records a reason (a message key of the bundle and its parameters) when the context tracks them. */
  public static void addMessageToContext(@NotNull String key, @Nullable ProcessingContext context, Object... params) {
    // A null context, or one where startTracking was never called, drops the reason silently.
    List<JSTypeAssignableErrorMessage> chain = context != null ? context.get(NOT_ASSIGNABLE_CHAIN_KEY) : null;
    // Reasons are kept in the order they are added.
    if (chain != null) chain.add(new JSTypeAssignableErrorMessage(key, params));
  }

  @NotNull
  public String getText() {
    // The text is looked up in the bundle at each call; only the key and parameters are stored.
    return JSBundle.message(myKey, myParams);
  }
}
