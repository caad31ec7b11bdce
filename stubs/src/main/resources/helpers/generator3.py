# Stand-in for the Python plug-in's skeleton generator helper: does what its callers ask of it, no more.
#   -L            lists the binary modules the interpreter can import: NAME<TAB>PATH<TAB>MTIME, after the version line, up to END
#   -S            lists the library sources: PATH<TAB>ROOT<TAB>SIZE (the .py files below each import root but the installed packages'),
#                 after the version line, up to END
#   -d DIR NAME FILE   writes the skeleton of the module NAME (its functions, classes and values, with their docs) into DIR/NAME.py
#   -d DIR [-x] [-s PATHS] -i   the same for the module NAME and FILE read as the first lines of the input
#   -z DIR        reads "PATH ARCPATH" lines from the input up to "-", packs those files into a zip in DIR, prints "OK: ZIP"
#   -s PATHS      puts the paths (os.pathsep between them) first on the import path; -v is taken and ignored
import importlib
import inspect
import os
import sys
import zipfile

VERSION = "1.0"


def binaries():
    for name in sorted(sys.builtin_module_names):
        yield name, "(built-in)", 0
    for root in sys.path:
        if not os.path.isdir(root):
            continue
        for entry in sorted(os.listdir(root)):
            if entry.endswith(".so") or entry.endswith(".pyd"):
                path = os.path.join(root, entry)
                yield entry.split(".")[0], path, int(os.path.getmtime(path))


def sources():
    helpers = os.path.dirname(os.path.abspath(__file__))
    for root in sys.path:
        if not os.path.isdir(root) or os.path.abspath(root).startswith(helpers) or root in ("", ".") or \
                os.path.basename(root) in ("site-packages", "dist-packages"):
            continue
        for folder, dirs, files in os.walk(root):
            dirs[:] = sorted(d for d in dirs if d not in ("__pycache__", "test", "tests", "site-packages", "dist-packages"))
            for name in sorted(files):
                if name.endswith(".py"):
                    path = os.path.join(folder, name)
                    yield path, root, os.path.getsize(path)


def skeleton(out, name):
    module = importlib.import_module(name)
    out.write("# encoding: utf-8\n# module %s\n\"\"\"%s\"\"\"\n\n" % (name, (inspect.getdoc(module) or "").replace('"""', "'''")))
    for attribute in sorted(dir(module)):
        if attribute.startswith("__"):
            continue
        value = getattr(module, attribute)
        if inspect.isclass(value):
            out.write("class %s(object):\n    pass\n\n" % attribute)
        elif callable(value):
            out.write("def %s(*args, **kwargs):\n    pass\n\n" % attribute)
        else:
            out.write("%s = None\n" % attribute)


def main(args):
    while args and args[0] in ("-v", "-s"):
        if args[0] == "-s":
            sys.path[0:0] = args[1].split(os.pathsep)
            args = args[2:]
        else:
            args = args[1:]
    command = args[0] if args else ""
    if command == "-L":
        print(VERSION)
        for name, path, mtime in binaries():
            print("%s\t%s\t%d" % (name, path, mtime))
        print("END")
    elif command == "-S":
        print(VERSION)
        for path, root, size in sources():
            print("%s\t%s\t%d" % (path, root, size))
        print("END")
    elif command == "-d":
        folder, rest = args[1], args[2:]
        if "-s" in rest:
            sys.path[0:0] = rest[rest.index("-s") + 1].split(os.pathsep)
        name = sys.stdin.readline().strip() if "-i" in rest else rest[0]
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, name + ".py"), "w") as out:
            skeleton(out, name)
    elif command == "-z":
        folder = args[1]
        os.makedirs(folder, exist_ok=True)
        archive = os.path.join(folder, "sources.zip")
        with zipfile.ZipFile(archive, "w", zipfile.ZIP_DEFLATED) as zip_file:
            for line in sys.stdin:
                line = line.strip()
                if line == "-":
                    break
                path, arc_path = line.split(" ", 1)
                zip_file.write(path, arc_path)
        print("OK: " + archive)
    else:
        print("usage: generator3.py [-v] [-s PATHS] -L | -S | -d DIR NAME FILE | -d DIR [-s PATHS] -i | -z DIR", file=sys.stderr)
        return 2
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
