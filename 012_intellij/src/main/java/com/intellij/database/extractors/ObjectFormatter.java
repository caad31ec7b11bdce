package com.intellij.database.extractors;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.DataConsumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Turns cell values into text: binary values that hold an image or text are described as such.
 */
public class ObjectFormatter {
  @Nullable
  public Object objectToObject(@Nullable Object o, @Nullable DataConsumer.Column column, @NotNull Dbms dbms) {
    // Only byte arrays are inspected, and other values pass unchanged. An image is tried before
    // text, so bytes readable both ways show as an image.
    if (!(o instanceof byte[])) return o;
    byte[] bytes = (byte[])o;
    ImageInfo image = ImageInfo.read(bytes);
    if (image != null) return image;
    String text = TextInfo.decode(bytes);
    // Empty text, such as from a zero-length array, leaves the raw bytes, which then print as an
    // empty hex string.
    return text != null && !text.isEmpty() ? new TextInfo(text, bytes) : o;
  }

  @Nullable
  public String objectToString(@Nullable Object o, DataConsumer.Column column, Dbms dbms, boolean forDisplay) {
    Object value = objectToObject(o, column, dbms);
    // For display a null shows as "<null>". Otherwise null stays null.
    if (value == null) return forDisplay ? "<null>" : null;
    if (value instanceof byte[]) return toHex((byte[])value);
    return value.toString();
  }

  @NotNull
  private static String toHex(byte @NotNull [] bytes) {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      // Each byte gives two hex digits, high nibble first, and the masks drop sign extension. For
      // example, (byte)0xAB gives "ab", which is upper-cased to "AB".
      sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
    return sb.toString().toUpperCase();
  }

  /**
   * An image held by a binary value: its format, size in pixels and bytes.
   */
  public static class ImageInfo {
    public final String format;
    public final int width;
    public final int height;
    public final int size;
    public final byte[] bytes;

    public ImageInfo(String format, int width, int height, int size, byte @Nullable [] bytes) {
      this.format = format;
      this.width = width;
      this.height = height;
      this.size = size;
      this.bytes = bytes;
    }

    @Nullable
    static ImageInfo read(byte @NotNull [] bytes) {
      try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
        // ImageIO gives null when no stream provider fits the input.
        if (in == null) return null;
        Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
        // The first reader claiming the format is used, and only the size of the first image
        // (index 0) is read.
        if (!readers.hasNext()) return null;
        ImageReader reader = readers.next();
        try {
          reader.setInput(in);
          return new ImageInfo(reader.getFormatName(), reader.getWidth(0), reader.getHeight(0), bytes.length, bytes);
        }
        finally {
          // The reader is freed even when reading the size fails. The stream is closed by
          // try-with-resources.
          reader.dispose();
        }
      }
      catch (Exception e) {
        // Any failure, such as a truncated image, means "not an image" rather than an error.
        return null;
      }
    }

    @Override
    public String toString() {
      return format + " " + width + "x" + height + " " + size + " bytes";
    }
  }

  /**
   * Text held by a binary value (UTF-8).
   */
  public static class TextInfo {
    public final String text;
    public final byte[] bytes;

    public TextInfo(@NotNull String text, byte @NotNull [] bytes) {
      this.text = text;
      this.bytes = bytes;
    }

    @Nullable
    static String decode(byte @NotNull [] bytes) {
      try {
        // REPORT makes malformed bytes throw instead of being replaced, so data that is not UTF-8
        // is rejected.
        String s = StandardCharsets.UTF_8.newDecoder()
          .onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT)
          .decode(java.nio.ByteBuffer.wrap(bytes)).toString();
        for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          // Control characters other than whitespace, such as NUL, mark the bytes as binary. Tab,
          // newline and carriage return are allowed.
          if (Character.isISOControl(c) && !Character.isWhitespace(c)) return null;
        }
        return s;
      }
      catch (CharacterCodingException e) {
        return null;
      }
    }

    @Override
    public String toString() {
      return text;
    }
  }
}
