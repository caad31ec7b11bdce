# Stand-in for the Python plug-in's debugger helper: runs the script given after --file with its arguments (no debugging: this
# host has no debugger to connect to).
import runpy
import sys


def main(args):
    if "--file" not in args:
        print("usage: pydevd.py [--port N] --file SCRIPT [ARGS...]", file=sys.stderr)
        return 2
    script = args[args.index("--file") + 1]
    sys.argv = [script] + args[args.index("--file") + 2:]
    runpy.run_path(script, run_name="__main__")
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
