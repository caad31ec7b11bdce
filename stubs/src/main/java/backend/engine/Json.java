// Stand-in for the Docker engine (an outside program): the JSON its API speaks, read into maps, lists, strings, numbers, booleans
// and null, and written back.
package backend.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {
  private final String myText;
  private int myPos;

  private Json(String text) {
    myText = text;
  }

  public static Object parse(String text) {
    Json json = new Json(text);
    json.skip();
    if (json.myPos >= text.length()) return null;
    return json.value();
  }

  private void skip() {
    while (myPos < myText.length() && Character.isWhitespace(myText.charAt(myPos))) myPos++;
  }

  private Object value() {
    skip();
    char c = myText.charAt(myPos);
    if (c == '{') {
      Map<String, Object> map = new LinkedHashMap<>();
      myPos++;
      skip();
      if (myText.charAt(myPos) == '}') { myPos++; return map; }
      while (true) {
        skip();
        String key = string();
        skip();
        myPos++; // ':'
        map.put(key, value());
        skip();
        if (myText.charAt(myPos++) == '}') return map;
      }
    }
    if (c == '[') {
      List<Object> list = new ArrayList<>();
      myPos++;
      skip();
      if (myText.charAt(myPos) == ']') { myPos++; return list; }
      while (true) {
        list.add(value());
        skip();
        if (myText.charAt(myPos++) == ']') return list;
      }
    }
    if (c == '"') return string();
    if (myText.startsWith("true", myPos)) { myPos += 4; return Boolean.TRUE; }
    if (myText.startsWith("false", myPos)) { myPos += 5; return Boolean.FALSE; }
    if (myText.startsWith("null", myPos)) { myPos += 4; return null; }
    int start = myPos;
    while (myPos < myText.length() && "+-0123456789.eE".indexOf(myText.charAt(myPos)) >= 0) myPos++;
    String number = myText.substring(start, myPos);
    return number.contains(".") || number.contains("e") || number.contains("E") ? (Object)Double.parseDouble(number) : (Object)Long.parseLong(number);
  }

  private String string() {
    StringBuilder result = new StringBuilder();
    myPos++; // '"'
    while (true) {
      char c = myText.charAt(myPos++);
      if (c == '"') return result.toString();
      if (c == '\\') {
        char e = myText.charAt(myPos++);
        switch (e) {
          case 'n': result.append('\n'); break;
          case 't': result.append('\t'); break;
          case 'r': result.append('\r'); break;
          case 'b': result.append('\b'); break;
          case 'f': result.append('\f'); break;
          case 'u': result.append((char)Integer.parseInt(myText.substring(myPos, myPos + 4), 16)); myPos += 4; break;
          default: result.append(e);
        }
      }
      else {
        result.append(c);
      }
    }
  }

  public static String write(Object value) {
    StringBuilder out = new StringBuilder();
    write(value, out);
    return out.toString();
  }

  private static void write(Object value, StringBuilder out) {
    if (value == null) out.append("null");
    else if (value instanceof Map) {
      out.append('{');
      boolean first = true;
      for (Map.Entry<?, ?> e : ((Map<?, ?>)value).entrySet()) {
        if (!first) out.append(',');
        first = false;
        writeString(String.valueOf(e.getKey()), out);
        out.append(':');
        write(e.getValue(), out);
      }
      out.append('}');
    }
    else if (value instanceof List) {
      out.append('[');
      boolean first = true;
      for (Object item : (List<?>)value) {
        if (!first) out.append(',');
        first = false;
        write(item, out);
      }
      out.append(']');
    }
    else if (value instanceof String) writeString((String)value, out);
    else out.append(value);
  }

  private static void writeString(String s, StringBuilder out) {
    out.append('"');
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\\') out.append('\\').append(c);
      else if (c == '\n') out.append("\\n");
      else if (c == '\r') out.append("\\r");
      else if (c == '\t') out.append("\\t");
      else if (c < 0x20) out.append(String.format("\\u%04x", (int)c));
      else out.append(c);
    }
    out.append('"');
  }
}
