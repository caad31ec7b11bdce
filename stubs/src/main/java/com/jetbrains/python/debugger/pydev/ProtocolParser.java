// Stand-in for the IDE's Python plug-in: reads what the debugger's helpers print: variables as
// <xml><var name=".." type=".." qualifier=".." value=".." isContainer="True|False"/>...</xml>, an array part as
// <xml><array rows=".." cols=".." format=".."><row><value>..</value>...</row>...</array></xml>.
package com.jetbrains.python.debugger.pydev;

import com.jetbrains.python.debugger.ArrayChunk;
import com.jetbrains.python.debugger.PyDebugValue;
import com.jetbrains.python.debugger.PyDebuggerException;
import com.jetbrains.python.debugger.PyFrameAccessor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class ProtocolParser {
  private ProtocolParser() { }

  /** The variables of the text. */
  public static List<PyDebugValue> parseValues(String text, PyFrameAccessor frameAccessor) throws PyDebuggerException {
    NodeList vars = parse(text).getElementsByTagName("var");
    List<PyDebugValue> values = new ArrayList<>();
    for (int i = 0; i < vars.getLength(); i++) {
      Element var = (Element)vars.item(i);
      values.add(new PyDebugValue(var.getAttribute("name"), var.getAttribute("type"), var.getAttribute("qualifier"), var.getAttribute("value"),
                                  "True".equals(var.getAttribute("isContainer")), null, frameAccessor));
    }
    return values;
  }

  /** The (first) variable of the text. */
  public static PyDebugValue parseValue(String text, PyFrameAccessor frameAccessor) throws PyDebuggerException {
    List<PyDebugValue> values = parseValues(text, frameAccessor);
    if (values.isEmpty()) throw new PyDebuggerException("No value in: " + text);
    return values.get(0);
  }

  public static ArrayChunk parseArrayValues(String text, PyFrameAccessor frameAccessor) throws PyDebuggerException {
    NodeList arrays = parse(text).getElementsByTagName("array");
    if (arrays.getLength() == 0) throw new PyDebuggerException("No array in: " + text);
    Element array = (Element)arrays.item(0);
    NodeList rows = array.getElementsByTagName("row");
    String[][] data = new String[rows.getLength()][];
    for (int r = 0; r < data.length; r++) {
      NodeList cells = ((Element)rows.item(r)).getElementsByTagName("value");
      data[r] = new String[cells.getLength()];
      for (int c = 0; c < data[r].length; c++) data[r][c] = cells.item(c).getTextContent();
    }
    try {
      return new ArrayChunk(Integer.parseInt(array.getAttribute("rows")), Integer.parseInt(array.getAttribute("cols")), array.getAttribute("format"), data);
    }
    catch (NumberFormatException e) {
      throw new PyDebuggerException("Bad array in: " + text);
    }
  }

  /** The <xml> element of the text (what is around it left out). */
  private static Document parse(String text) throws PyDebuggerException {
    int start = text.indexOf("<xml>");
    int end = text.lastIndexOf("</xml>");
    if (start < 0 || end < start) throw new PyDebuggerException("No debugger answer in: " + text);
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text.substring(start, end + 6))));
    }
    catch (Exception e) {
      throw new PyDebuggerException("Cannot read the debugger answer: " + e.getMessage());
    }
  }
}
