// Stand-in for the host IDE: how the start answers the dialogs a job asks (no window here): each question, choice or input is printed
// ("? " and its text) and answered by a line of the standard input: y or yes (OK), n or no, the number of a choice, the text typed;
// no line (the end of the input) cancels it. Answers a test set stay in place.
package backend.start;

import com.intellij.openapi.ui.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

final class Answers {
  private static BufferedReader ourInput;

  private Answers() { }

  static synchronized void fromConsole() {
    if (ourInput != null) return;
    ourInput = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    Messages.TestDialog old = Messages.setTestDialog(message -> {
      String line = ask(message);
      if (line == null) return -1;
      line = line.trim();
      if (line.equalsIgnoreCase("y") || line.equalsIgnoreCase("yes") || line.equalsIgnoreCase("ok")) return Messages.YES;
      if (line.equalsIgnoreCase("n") || line.equalsIgnoreCase("no")) return Messages.NO;
      try {
        // Any number is returned as the choice unchecked, where a real dialog can only return the
        // index of one of its buttons.
        return Integer.parseInt(line);
      }
      catch (NumberFormatException e) {
        return -1;
      }
    });
    if (old != null) Messages.setTestDialog(old);
    Messages.TestInputDialog oldInput = Messages.setTestInputDialog(Answers::ask);
    if (oldInput != null) Messages.setTestInputDialog(oldInput);
  }

  private static String ask(String message) {
    System.out.println("? " + message);
    try {
      return ourInput.readLine();
    }
    catch (IOException e) {
      return null;
    }
  }
}
