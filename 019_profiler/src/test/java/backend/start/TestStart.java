package backend.start;

import com.intellij.openapi.project.Project;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** The start's verbs as the tests call them, and what they print. */
public final class TestStart {
  private TestStart() { }

  /** "run FILE --executor ID [--press BUTTON] [--png PNG]". */
  public static boolean run(Project project, Path file, String executor, String press, Path png) {
    // The offset is -1, so the run is given no place within the file.
    return RunVerb.run(project, file, -1, executor, press, png);
  }

  /** "action ID [FILE [OFFSET]] [--popup ACTION ROW]... [--png PNG]" (the arguments with the verb). */
  public static boolean action(String[] args) { return ActionVerb.run(args); }

  /** What the verb printed. */
  public static String printed(Runnable verb) {
    // The old stream is kept so that the finally block can put it back even when the verb throws.
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush is on, and UTF-8 is the same charset used to decode the bytes below.
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try {
      verb.run();
    }
    finally {
      System.setOut(old);
    }
    return bytes.toString(StandardCharsets.UTF_8);
  }
}
