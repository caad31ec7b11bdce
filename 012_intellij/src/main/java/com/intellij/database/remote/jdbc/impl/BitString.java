package com.intellij.database.remote.jdbc.impl;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

/**
 * A value of a BIT(n) / BIT VARYING column: its bits, packed into bytes, the first bit being the highest bit of the
 * first byte.
 */
public class BitString implements Serializable {
  private final int myLength;
  private final byte[] myBytes;

  /**
   * length counts bits, not bytes. For example, 10 bits take 2 bytes, leaving the last 6 low bits
   * of the second byte unused.
   */
  public BitString(int length, byte @NotNull [] bytes) {
    myLength = length;
    myBytes = bytes;
  }

  public byte @NotNull [] getBytes() {
    return myBytes;
  }
}
