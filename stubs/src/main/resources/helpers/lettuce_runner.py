# Stand-in for the IDE's Python plug-in: the lettuce helper. Runs lettuce on the features and folders PY_STUFF_TO_RUN names
# (separated by "|"), only the scenarios whose numbers SCENARIOS gives (separated by "|") when it gives any; its own arguments go
# to lettuce.
import os
import sys

try:
    from lettuce.bin import main as lettuce_main
except ImportError:
    sys.stderr.write("lettuce is missing: it is not installed for %s\n" % sys.executable)
    sys.exit(1)

arguments = sys.argv[1:]
scenarios = [s for s in os.environ.get("SCENARIOS", "").split("|") if s]
if scenarios:
    arguments += ["--scenarios", ",".join(scenarios)]
paths = [p for p in os.environ.get("PY_STUFF_TO_RUN", "").split("|") if p]
sys.exit(lettuce_main(arguments + paths))
