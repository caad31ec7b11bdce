# Stand-in for the Python plug-in's console helper: in server mode (--mode=server --port=N) it listens on the port, prints that it
# started, then runs the lines of code a connected console sends, one request a line, answering each with the output lines
# ("|" first) and "END 1" when the statement needs more lines, else "END 0".
import code
import contextlib
import io
import socket
import sys


def serve(port):
    server = socket.socket()
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("", port))
    server.listen(1)
    print("Console server started at port %d" % port, flush=True)
    connection, _ = server.accept()
    console = code.InteractiveConsole({"__name__": "__console__"})
    reader = connection.makefile("r", encoding="utf-8")
    writer = connection.makefile("w", encoding="utf-8")
    for line in reader:
        output = io.StringIO()
        with contextlib.redirect_stdout(output), contextlib.redirect_stderr(output):
            more = console.push(line.rstrip("\n"))
        for out in output.getvalue().splitlines():
            writer.write("|" + out + "\n")
        writer.write("END %d\n" % (1 if more else 0))
        writer.flush()
    connection.close()


def main(args):
    options = dict(arg[2:].split("=", 1) for arg in args if arg.startswith("--") and "=" in arg)
    if options.get("mode") != "server" or "port" not in options:
        print("usage: pydevconsole.py --mode=server --port=N", file=sys.stderr)
        return 2
    serve(int(options["port"]))
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
