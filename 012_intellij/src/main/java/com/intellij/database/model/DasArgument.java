package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasArgument extends DasTypedObject, DasPositioned {
  enum Direction {
    /**
     * The letters are written to the serialized form, so changing one leaves text written before
     * unreadable.
     */
    IN('I'), OUT('O'), INOUT('B'), RETURN('R'), RESULT('T'), SELF('S');

    /** The letter written in the serialized form. */
    public final char code;

    Direction(char code) {
      this.code = code;
    }

    public boolean isIn() {
      return this == IN || this == INOUT;
    }

    /**
     * INOUT is both in and out; RETURN, RESULT and SELF are neither.
     */
    public boolean isOut() {
      return this == OUT || this == INOUT;
    }

    public boolean isReturnOrResult() {
      return this == RETURN || this == RESULT;
    }

    /**
     * The direction with that letter (any case), or null.
     */
    public static @Nullable Direction of(char code) {
      // Lowercase letters are accepted: 'i' gives IN.
      char c = Character.toUpperCase(code);
      for (Direction d : values()) {
        if (d.code == c) return d;
      }
      return null;
    }
  }

  @NotNull Direction getArgumentDirection();
}
