// Stand-in for the host IDE's platform: a JSON reader over text (Gson's pull reader); the text can be read again from the start.
package org.jetbrains.io;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public final class JsonReaderEx extends JsonReader {
  private final CharSequence myText;

  public JsonReaderEx(CharSequence text) {
    super(new StringReader(text.toString()));
    myText = text;
    setLenient(true);
  }

  /** The whole text this reader reads. */
  public CharSequence getText() { return myText; }

  /** A new reader at the start of the same text. */
  public JsonReaderEx subReader() { return new JsonReaderEx(myText); }
}
