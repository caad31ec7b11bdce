# Stand-in for the Python plug-in's packaging helper: "list" prints the installed distributions, NAME<TAB>VERSION a line.
import sys


def main(args):
    if args[:1] != ["list"]:
        print("usage: packaging_tool.py list", file=sys.stderr)
        return 2
    import importlib.metadata
    for distribution in sorted(importlib.metadata.distributions(), key=lambda d: (d.metadata["Name"] or "").lower()):
        if distribution.metadata["Name"]:
            print("%s\t%s" % (distribution.metadata["Name"], distribution.version))
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
