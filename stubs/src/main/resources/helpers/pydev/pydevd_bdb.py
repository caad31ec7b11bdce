# Stand-in for the Python plug-in's debugger helper: settrace(host, port, roots) connects to the IDE's debug session listening there
# and traces the code this thread runs next with Python's own debugger (bdb). The session first sends the breakpoints
# ("BREAKPOINT\tfile\tline", files named as code objects name them) and "RUN". The program pauses at a breakpoint, or after a step, in
# the user's code only (code named by a cell id, or a file below one of the roots): the helper sends
# "SUSPEND\treason\t<xml><frame id= name= file= line= />...</xml>" (top frame first) and waits: "FRAME\tid" and "VARIABLE\tid\tpath"
# (names joined by tabs) are answered with the variables ("VARS\t<xml><var .../>...</xml>", as pydev_jupyter_vars writes them),
# "RESUME", "STEP_OVER", "STEP_INTO" and "STEP_OUT" go on. stoptrace() ends the tracing and the connection.
import bdb
import socket
import sys
from xml.sax.saxutils import quoteattr

from pydev_jupyter_vars import _children, _namespace, _var

_tracer = None


class _Tracer(bdb.Bdb):
    def __init__(self, connection, roots):
        bdb.Bdb.__init__(self)
        self.connection = connection
        self.reader = connection.makefile("r", encoding="utf-8")
        self.roots = tuple(roots)
        self.breakpoints = set()
        self.frames = {}
        # the frame "go on" names as the one to stop in: this one, which has ended when the tracing starts
        self.running = sys._getframe()

    def send(self, line):
        self.connection.sendall((line + "\n").encode("utf-8"))

    def is_user_code(self, frame):
        name = frame.f_code.co_filename
        return name.isdigit() or any(name.startswith(root) for root in self.roots)

    def stop_here(self, frame):
        return self.is_user_code(frame) and bdb.Bdb.stop_here(self, frame)

    def break_here(self, frame):
        return (frame.f_code.co_filename, frame.f_lineno) in self.breakpoints

    def break_anywhere(self, frame):
        return any(name == frame.f_code.co_filename for name, _ in self.breakpoints)

    def go_on(self):
        """Runs on to the next breakpoint: no frame is the one to stop in."""
        self._set_stopinfo(self.running, None, -1)

    def command(self, line):
        """Follows a command of the session; what to do next ("run" goes on) or None."""
        parts = line.split("\t")
        if parts[0] == "BREAKPOINT":
            self.breakpoints.add((parts[1], int(parts[2])))
        elif parts[0] == "REMOVE_BREAKPOINT":
            self.breakpoints.discard((parts[1], int(parts[2])))
        elif parts[0] in ("FRAME", "VARIABLE"):
            try:
                self.send("VARS\t" + self.variables(self.frames[parts[1]], parts[2] if len(parts) > 2 else None))
            except Exception as e:
                self.send("ERROR\t%s: %s" % (type(e).__name__, str(e).replace("\n", " ")))
        elif parts[0] in ("RUN", "RESUME", "STEP_OVER", "STEP_INTO", "STEP_OUT"):
            return parts[0]
        return None

    def variables(self, frame, path):
        """The frame's variables (those of the user's namespace as the variables view shows them), or the children of one."""
        namespace = frame.f_locals
        if path is None:
            user_ns, hidden = _namespace()
            if namespace is user_ns:
                pairs = [(name, value) for name, value in namespace.items() if not name.startswith("_") and name not in hidden]
            else:
                pairs = list(namespace.items())
        else:
            names = path.split("\t")
            value = namespace[names[0]]
            for name in names[1:]:
                value = dict(_children(value))[name]
            pairs = _children(value)
        return "<xml>" + "".join(_var(name, value) for name, value in pairs) + "</xml>"

    def listen(self):
        """Follows the session's commands until one says to go on; None when the session has gone."""
        for line in self.reader:
            what = self.command(line.rstrip("\n"))
            if what is not None:
                return what
        return None

    def user_line(self, frame):
        reason = "breakpoint" if self.break_here(frame) else "step"
        stack = []
        while frame is not None:
            if self.is_user_code(frame):
                stack.append(frame)
            frame = frame.f_back
        self.frames = dict((str(id(f)), f) for f in stack)
        self.send("SUSPEND\t%s\t<xml>%s</xml>" % (reason, "".join(
            '<frame id=%s name=%s file=%s line="%d" />' % (quoteattr(str(id(f))), quoteattr(f.f_code.co_name),
                                                          quoteattr(f.f_code.co_filename), f.f_lineno) for f in stack)))
        what = self.listen()
        self.frames = {}
        if what == "STEP_OVER":
            self.set_next(stack[0])
        elif what == "STEP_INTO":
            self.set_step()
        elif what == "STEP_OUT":
            self.set_return(stack[0])
        else:
            self.go_on()
            if what is None:
                self.breakpoints.clear()
                sys.settrace(None)


def settrace(host, port, roots=()):
    """Traces what this thread runs next for the session at host:port (the breakpoints it sends set first)."""
    global _tracer
    stoptrace()
    tracer = _Tracer(socket.create_connection((host, port)), roots)
    tracer.listen()
    tracer.reset()
    tracer.go_on()
    _tracer = tracer
    sys.settrace(tracer.trace_dispatch)


def stoptrace():
    """Ends the tracing and the connection."""
    global _tracer
    sys.settrace(None)
    if _tracer is not None:
        _tracer.breakpoints.clear()
        _tracer.go_on()
        _tracer.connection.close()
        _tracer = None
