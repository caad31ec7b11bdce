package com.intellij.database.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A text made of chunks, some of them not to be changed (read-only): the text is the chunks joined in order.
 */
public class TextWithRanges {
  private final List<Chunk> myChunks = new ArrayList<>();

  /**
   * Chunks are kept exactly as given, empty ones included. Adjacent chunks with the same flag are
   * not merged.
   */
  public @NotNull TextWithRanges append(@NotNull String text, boolean readonly) {
    myChunks.add(new Chunk(text, readonly));
    return this;
  }

  public @NotNull List<Chunk> getChunks() {
    // This is a read-only view on the live list, so chunks appended later show up in it.
    return Collections.unmodifiableList(myChunks);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Chunk chunk : myChunks) sb.append(chunk.getText());
    return sb.toString();
  }

  public static final class Chunk {
    private final String myText;
    private final boolean myReadonly;

    public Chunk(@NotNull String text, boolean readonly) {
      myText = text;
      myReadonly = readonly;
    }

    public @NotNull String getText() {
      return myText;
    }

    public boolean readonly() {
      return myReadonly;
    }
  }
}
