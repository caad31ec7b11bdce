// Stand-in for the host IDE's platform: finds the web URLs (http, https, ftp, file) in a console's text; each is a link to open it.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlFilter implements Filter {
  private static final Pattern URL = Pattern.compile("\\b(?:https?|ftp|file)://[^\\s\"'<>()\\[\\]]*[^\\s\"'<>()\\[\\].,;:!?]");

  @Override
  public Result applyFilter(String line, int entireLength) {
    List<ResultItem> items = new ArrayList<>();
    int offset = entireLength - line.length();
    Matcher matcher = URL.matcher(line);
    while (matcher.find()) {
      String url = matcher.group();
      items.add(new ResultItem(offset + matcher.start(), offset + matcher.end(), new BrowserHyperlinkInfo(url)));
    }
    return items.isEmpty() ? null : new Result(items);
  }

  /** A link opening the URL in the browser. */
  public static final class BrowserHyperlinkInfo implements Filter.HyperlinkInfo {
    private final String myUrl;

    public BrowserHyperlinkInfo(String url) { myUrl = url; }

    public String getUrl() { return myUrl; }

    @Override
    public void navigate(Project project) {
      try {
        if (java.awt.Desktop.isDesktopSupported()) java.awt.Desktop.getDesktop().browse(java.net.URI.create(myUrl));
      }
      catch (Exception ignored) {
      }
    }
  }
}
