// Stand-in for the host IDE's CSS plug-in: the CSS scheme's descriptors. This stand-in holds the value identifiers (keywords and
// color names that CSS properties take), the colour names, the names of the CSS functions, the names of the common CSS properties
// and the grammar of each one's value.
package com.intellij.psi.css.impl.util.scheme;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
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

  /**
   * In this stub only these properties get descriptors, so any other property is unknown; the
   * IDE's own scheme covers far more of CSS.
   */
  private static final Set<String> PROPERTY_NAMES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
    "align-items", "animation", "background", "background-color", "background-image", "background-position", "background-repeat",
    "background-size", "border", "border-bottom", "border-color", "border-left", "border-radius", "border-right", "border-style",
    "border-top", "border-width", "bottom", "box-shadow", "box-sizing", "clear", "color", "content", "cursor", "display", "flex",
    "flex-direction", "flex-wrap", "float", "font", "font-family", "font-size", "font-style", "font-weight", "height",
    "justify-content", "left", "letter-spacing", "line-height", "list-style", "margin", "margin-bottom", "margin-left", "margin-right",
    "margin-top", "max-height", "max-width", "min-height", "min-width", "opacity", "outline", "overflow", "padding", "padding-bottom",
    "padding-left", "padding-right", "padding-top", "position", "right", "text-align", "text-decoration", "text-transform", "top",
    "transform", "transition", "vertical-align", "visibility", "white-space", "width", "z-index")));

  /**
   * Only these colour names count as colours in this stub; CSS defines many more named colours,
   * which the IDE recognises.
   */
  private static final Set<String> COLOR_NAMES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
    "transparent", "currentcolor", "black", "white", "red", "green", "blue", "yellow", "orange", "purple", "gray", "grey", "silver",
    "maroon", "olive", "lime", "aqua", "teal", "navy", "fuchsia", "pink", "brown", "gold", "cyan", "magenta")));

  /**
   * The grammar of each common property's value: the forms one element of the value takes (a keyword, or a kind: &lt;length&gt;,
   * &lt;percentage&gt;, &lt;number&gt;, &lt;string&gt;, &lt;identifier&gt;, &lt;color&gt;, &lt;function&gt; for any function or
   * url), then how many elements there are ({min,max}, * for no limit; once when not given). Properties listed together share one.
   */
  private static final String[][] PROPERTY_VALUES = {
    {"align-items", "normal stretch center start end flex-start flex-end baseline self-start self-end"},
    {"animation transition", "<identifier> <number> <function> , {1,*}"},
    {"background", "<color> <function> <length> <percentage> <identifier> / , {1,*}"},
    {"background-color color", "<color>"},
    {"background-image", "<function> none , {1,*}"},
    {"background-position", "<length> <percentage> left right top bottom center , {1,*}"},
    {"background-repeat", "repeat no-repeat repeat-x repeat-y space round , {1,*}"},
    {"background-size", "<length> <percentage> auto cover contain , {1,*}"},
    {"border border-bottom border-left border-right border-top outline",
     "<length> <color> thin medium thick none hidden dotted dashed solid double groove ridge inset outset {1,3}"},
    {"border-color", "<color> {1,4}"},
    {"border-radius", "<length> <percentage> / {1,9}"},
    {"border-style", "none hidden dotted dashed solid double groove ridge inset outset {1,4}"},
    {"border-width", "<length> thin medium thick {1,4}"},
    {"bottom left right top width height min-width min-height margin-bottom margin-left margin-right margin-top",
     "<length> <percentage> auto"},
    {"max-height max-width", "<length> <percentage> none"},
    {"box-shadow", "<length> <color> inset none , {1,*}"},
    {"box-sizing", "content-box border-box"},
    {"clear", "none left right both"},
    {"content", "<string> <function> normal none open-quote close-quote no-open-quote no-close-quote {1,*}"},
    {"cursor", "<function> , auto default none pointer move text wait help crosshair progress not-allowed grab grabbing " +
               "context-menu cell copy alias zoom-in zoom-out col-resize row-resize n-resize e-resize s-resize w-resize " +
               "ne-resize nw-resize se-resize sw-resize ew-resize ns-resize all-scroll vertical-text no-drop {1,*}"},
    {"display", "block inline inline-block flex inline-flex grid inline-grid table inline-table table-cell table-row " +
                "table-column table-caption table-row-group table-header-group table-footer-group table-column-group list-item " +
                "contents flow-root none"},
    {"flex", "<number> <length> <percentage> auto none {1,3}"},
    {"flex-direction", "row row-reverse column column-reverse"},
    {"flex-wrap", "nowrap wrap wrap-reverse"},
    {"float", "left right none inline-start inline-end"},
    {"font", "<number> <string> <identifier> / , {1,*}"},
    {"font-family", "<string> <identifier> , {1,*}"},
    {"font-size", "<length> <percentage> xx-small x-small small medium large x-large xx-large smaller larger"},
    {"font-style", "normal italic oblique"},
    {"font-weight", "<number> normal bold bolder lighter"},
    {"justify-content", "normal center start end flex-start flex-end left right space-between space-around space-evenly stretch"},
    {"letter-spacing", "<length> normal"},
    {"line-height", "<number> normal"},
    {"list-style", "<identifier> <function> <string> {1,3}"},
    {"margin", "<length> <percentage> auto {1,4}"},
    {"opacity", "<number>"},
    {"overflow", "visible hidden clip scroll auto {1,2}"},
    {"padding", "<length> <percentage> {1,4}"},
    {"padding-bottom padding-left padding-right padding-top", "<length> <percentage>"},
    {"position", "static relative absolute fixed sticky"},
    {"text-align", "left right center justify start end match-parent"},
    {"text-decoration", "<color> none underline overline line-through solid double dotted dashed wavy {1,4}"},
    {"text-transform", "none capitalize uppercase lowercase full-width"},
    {"transform", "<function> none {1,*}"},
    {"vertical-align", "<length> <percentage> baseline sub super text-top text-bottom middle top bottom"},
    {"visibility", "visible hidden collapse"},
    {"white-space", "normal nowrap pre pre-wrap pre-line break-spaces"},
    {"z-index", "<number> auto"},
  };

  private static final Map<String, String> PROPERTY_VALUE_BY_NAME = new HashMap<>();

  static {
    for (String[] row : PROPERTY_VALUES) for (String name : row[0].split(" ")) PROPERTY_VALUE_BY_NAME.put(name, row[1]);
  }

  public static CssElementDescriptorFactory2 getInstance() { return ourInstance; }

  /** The identifiers that CSS property values take. */
  public Set<String> getValueIdentifiers() { return VALUE_IDENTIFIERS; }

  /** The names of the functions CSS knows (lower case). */
  public Set<String> getFunctionNames() { return FUNCTION_NAMES; }

  /** The names of the common CSS properties (lower case). */
  public Set<String> getPropertyNames() { return PROPERTY_NAMES; }

  /** The colour names (lower case). */
  public Set<String> getColorNames() { return COLOR_NAMES; }

  /** The grammar of the common property's value (see PROPERTY_VALUES), or null. */
  public String getPropertyValue(String propertyName) { return PROPERTY_VALUE_BY_NAME.get(propertyName); }
}
