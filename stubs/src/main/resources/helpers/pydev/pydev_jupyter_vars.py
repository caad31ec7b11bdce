# Stand-in for the Python plug-in's debugger helper: the variables of a Jupyter kernel's user namespace, printed for the IDE as
# <xml><var name=".." type=".." qualifier=".." value=".." isContainer="True|False"/>...</xml> (one <var> per variable); a variable
# below another is named by the names from the namespace's variable down to it, joined by tabs.
import sys
from xml.sax.saxutils import quoteattr, escape

from _pydevd_bundle import pydevd_constants, pydevd_xml

# A kernel that loaded another debugger's _pydevd_bundle (debugpy's) gets what the IDE sets on it.
if not hasattr(pydevd_constants, "ValuesPolicy"):
    class ValuesPolicy:
        SYNC = 0
        ASYNC = 1
        ON_DEMAND = 2
    pydevd_constants.ValuesPolicy = ValuesPolicy
if not hasattr(pydevd_xml, "LOAD_VALUES_POLICY"):
    pydevd_xml.LOAD_VALUES_POLICY = pydevd_constants.ValuesPolicy.SYNC

MAX_VALUE_LENGTH = 200


def _namespace():
    shell = sys.modules["__main__"].__dict__.get("get_ipython")
    ip = shell() if callable(shell) else None
    if ip is None:
        return sys.modules["__main__"].__dict__, set()
    return ip.user_ns, set(ip.user_ns_hidden)


def _is_container(value):
    if isinstance(value, (dict, list, tuple, set, frozenset)):
        return True
    return hasattr(value, "__dict__") and not callable(value) and not isinstance(value, type(sys))


def _children(value):
    if isinstance(value, dict):
        return [(repr(key), item) for key, item in value.items()]
    if isinstance(value, (list, tuple)):
        return [(str(index), item) for index, item in enumerate(value)]
    if isinstance(value, (set, frozenset)):
        return [(str(index), item) for index, item in enumerate(sorted(value, key=repr))]
    return [(name, item) for name, item in sorted(vars(value).items()) if not name.startswith("__")]


def _var(name, value):
    text = repr(value)
    if len(text) > MAX_VALUE_LENGTH:
        text = text[:MAX_VALUE_LENGTH] + "..."
    return '<var name=%s type=%s qualifier=%s value=%s isContainer="%s" />' % (
        quoteattr(name), quoteattr(type(value).__name__), quoteattr(type(value).__module__), quoteattr(text), _is_container(value))


def _print(pairs):
    print("<xml>" + "".join(_var(name, value) for name, value in pairs) + "</xml>")


def _resolve(path):
    ns, _ = _namespace()
    names = path.split("\t")
    value = ns[names[0]]
    for name in names[1:]:
        value = dict(_children(value))[name]
    return value


def get_frame():
    """Prints the user's variables (those the kernel hides, those starting with _ and this helper left out)."""
    ns, hidden = _namespace()
    this = sys.modules[__name__]
    _print((name, value) for name, value in list(ns.items()) if not name.startswith("_") and name not in hidden and value is not this)


def get_variable(path):
    """Prints the children of the variable."""
    _print(_children(_resolve(path)))


def evaluate(expression):
    """Prints the value of the expression, named after it."""
    ns, _ = _namespace()
    _print([(expression, eval(expression, ns))])


def load_full_value(paths):
    """Prints the variables named (joined by __pydev_val__), in that order."""
    _print((path.split("\t")[-1], _resolve(path)) for path in paths.split("__pydev_val__"))


def get_array(text):
    """Prints the part of a two-dimensional array (rows of rows, or one row) the text names: row and column offsets, rows,
    columns, format ("%.5f", or null for the values' text), variable."""
    row_offset, col_offset, rows, cols, fmt, path = text.split("\t", 5)
    row_offset, col_offset, rows, cols = int(row_offset), int(col_offset), int(rows), int(cols)
    value = _resolve(path)
    table = [list(row) for row in value] if len(value) and hasattr(value[0], "__len__") and not isinstance(value[0], str) else [list(value)]
    part = [row[col_offset:col_offset + cols] for row in table[row_offset:row_offset + rows]]

    def cell(item):
        if fmt != "null":
            try:
                return fmt % item
            except (TypeError, ValueError):
                pass
        return str(item)

    print('<xml><array rows="%d" cols="%d" format=%s>' % (len(part), max((len(row) for row in part), default=0), quoteattr(fmt))
          + "".join("<row>" + "".join("<value>%s</value>" % escape(cell(item)) for item in row) + "</row>" for row in part)
          + "</array></xml>")
