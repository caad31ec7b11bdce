# Stand-in for the Python plug-in's debugger helper: runs the script given after --file with its arguments (a module's name with
# --module). With --port N (no --client) it first waits on that port for the debug session to connect and ask it to run ("RUN"),
# and tells the session when the script has ended ("EXIT"); it does not stop at breakpoints.
import runpy
import socket
import sys


def wait_for_session(port):
    server = socket.socket()
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("", port))
    server.listen(1)
    connection, _ = server.accept()
    server.close()
    connection.makefile("r", encoding="utf-8").readline()
    return connection


def main(args):
    if "--file" not in args:
        print("usage: pydevd.py [--port N] [--module] --file SCRIPT [ARGS...]", file=sys.stderr)
        return 2
    options = args[:args.index("--file")]
    connection = None
    if "--port" in options and "--client" not in options:
        connection = wait_for_session(int(options[options.index("--port") + 1]))
    script = args[args.index("--file") + 1]
    sys.argv = [script] + args[args.index("--file") + 2:]
    try:
        if "--module" in options:
            runpy.run_module(script, run_name="__main__", alter_sys=True)
        else:
            runpy.run_path(script, run_name="__main__")
    finally:
        if connection is not None:
            connection.sendall(b"EXIT\n")
            connection.close()
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
