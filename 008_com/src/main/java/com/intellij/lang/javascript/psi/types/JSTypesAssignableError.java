package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chain of type pairs found not assignable while checking an assignment (outermost first), kept in the
 * caller's processing context so that an error message can name the member types that failed.
 */
public final class JSTypesAssignableError {
  /**
   * The chain lives in the context, so each check run with a fresh context starts with an empty
   * chain.
   */
  private static final Key<List<Pair<JSType, JSType>>> CHAIN = Key.create("js.types.assignable.chain");

  private JSTypesAssignableError() { }

  /** Records a failed pair (expected, actual); a succeeded check adds nothing. */
  public static void updateAssignableChain(@NotNull JSType expected, @Nullable JSType actual, boolean assignable,
                                           @NotNull ProcessingContext context) {
    // A null actual type gives a message nothing to name, so it is not recorded.
    if (assignable || actual == null) return;
    List<Pair<JSType, JSType>> chain = context.get(CHAIN);
    if (chain == null) {
      chain = new ArrayList<>();
      context.put(CHAIN, chain);
    }
    // Inserting at the head keeps outermost first. Nested checks finish, and fail, before the
    // check that contains them.
    chain.add(0, Pair.create(expected, actual));
  }

  /** The failed pairs recorded in the context, outermost first. */
  @NotNull
  public static List<Pair<JSType, JSType>> getAssignableChain(@NotNull ProcessingContext context) {
    List<Pair<JSType, JSType>> chain = context.get(CHAIN);
    // The list is a read-only view. Failures recorded later in the same context still show up in
    // it.
    return chain != null ? Collections.unmodifiableList(chain) : Collections.emptyList();
  }
}
