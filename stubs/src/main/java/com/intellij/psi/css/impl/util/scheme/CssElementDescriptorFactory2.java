// Stand-in for the host IDE's CSS plug-in: the CSS scheme's descriptors. This stand-in holds the value identifiers (keywords and
// color names that CSS properties take), the names of the CSS functions and the names of the common CSS properties.
package com.intellij.psi.css.impl.util.scheme;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class CssElementDescriptorFactory2 {
  private static final CssElementDescriptorFactory2 ourInstance = new CssElementDescriptorFactory2();

  private static final Set<String> VALUE_IDENTIFIERS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
    "inherit", "initial", "unset", "revert", "auto", "none", "normal", "hidden", "visible", "scroll", "block", "inline", "inline-block",
    "flex", "inline-flex", "grid", "inline-grid", "table", "table-cell", "table-row", "list-item", "contents", "absolute", "relative",
    "fixed", "static", "sticky", "left", "right", "center", "top", "bottom", "middle", "baseline", "justify", "bold", "bolder",
    "lighter", "italic", "oblique", "underline", "overline", "line-through", "uppercase", "lowercase", "capitalize", "solid",
    "dashed", "dotted", "double", "groove", "ridge", "inset", "outset", "transparent", "currentcolor", "pointer", "default", "move",
    "text", "wait", "help", "crosshair", "nowrap", "pre", "pre-wrap", "pre-line", "wrap", "row", "column", "row-reverse",
    "column-reverse", "stretch", "space-between", "space-around", "space-evenly", "flex-start", "flex-end", "start", "end", "both",
    "repeat", "no-repeat", "repeat-x", "repeat-y", "cover", "contain", "border-box", "content-box", "padding-box", "ease",
    "ease-in", "ease-out", "ease-in-out", "linear", "infinite", "alternate", "forwards", "backwards", "serif", "sans-serif",
    "monospace", "cursive", "fantasy", "small", "medium", "large", "x-small", "x-large", "xx-small", "xx-large", "thin", "thick",
    "collapse", "separate", "disc", "circle", "square", "decimal", "outside", "inside", "break-word", "ellipsis", "clip",
    "black", "white", "red", "green", "blue", "yellow", "orange", "purple", "gray", "grey", "silver", "maroon", "olive", "lime",
    "aqua", "teal", "navy", "fuchsia", "pink", "brown", "gold", "cyan", "magenta")));

  private static final Set<String> FUNCTION_NAMES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
    "rgb", "rgba", "hsl", "hsla", "hwb", "lab", "lch", "color", "url", "attr", "calc", "min", "max", "clamp", "var", "env", "counter",
    "counters", "linear-gradient", "radial-gradient", "conic-gradient", "repeating-linear-gradient", "repeating-radial-gradient",
    "image", "image-set", "cross-fade", "element", "translate", "translatex", "translatey", "translatez", "translate3d", "scale",
    "scalex", "scaley", "scalez", "scale3d", "rotate", "rotatex", "rotatey", "rotatez", "rotate3d", "skew", "skewx", "skewy",
    "matrix", "matrix3d", "perspective", "blur", "brightness", "contrast", "drop-shadow", "grayscale", "hue-rotate", "invert",
    "opacity", "saturate", "sepia", "cubic-bezier", "steps", "minmax", "repeat", "fit-content", "format", "local", "not", "is",
    "where", "has", "nth-child", "nth-last-child", "nth-of-type", "nth-last-of-type", "lang", "dir", "alpha", "fade", "expression")));

  private static final Set<String> PROPERTY_NAMES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
    "align-items", "animation", "background", "background-color", "background-image", "background-position", "background-repeat",
    "background-size", "border", "border-bottom", "border-color", "border-left", "border-radius", "border-right", "border-style",
    "border-top", "border-width", "bottom", "box-shadow", "box-sizing", "clear", "color", "content", "cursor", "display", "flex",
    "flex-direction", "flex-wrap", "float", "font", "font-family", "font-size", "font-style", "font-weight", "height",
    "justify-content", "left", "letter-spacing", "line-height", "list-style", "margin", "margin-bottom", "margin-left", "margin-right",
    "margin-top", "max-height", "max-width", "min-height", "min-width", "opacity", "outline", "overflow", "padding", "padding-bottom",
    "padding-left", "padding-right", "padding-top", "position", "right", "text-align", "text-decoration", "text-transform", "top",
    "transform", "transition", "vertical-align", "visibility", "white-space", "width", "z-index")));

  public static CssElementDescriptorFactory2 getInstance() { return ourInstance; }

  /** The identifiers that CSS property values take. */
  public Set<String> getValueIdentifiers() { return VALUE_IDENTIFIERS; }

  /** The names of the functions CSS knows (lower case). */
  public Set<String> getFunctionNames() { return FUNCTION_NAMES; }

  /** The names of the common CSS properties (lower case). */
  public Set<String> getPropertyNames() { return PROPERTY_NAMES; }
}
