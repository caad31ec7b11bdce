# Stand-in for the host IDE's Python helpers: reads a saved profile and writes it to the standard output as the profiler's
# response (Thrift binary): "load_pstat.py FILE": a .prof file holds a sampled call tree, any other a .pstat file (cProfile's
# statistics, as pstats reads them).
import marshal
import sys

import prof_io


def main():
    path = sys.argv[1]
    response = prof_io.ProfilerResponse(id=0)
    with open(path, 'rb') as f:
        data = marshal.load(f)
    if path.endswith('.prof'):
        response.tree_stats = prof_io.tree_message(data['call_tree'], data['sampling_interval'])
    else:
        response.ystats = prof_io.stats_message(data)
    out = sys.stdout.buffer
    out.write(prof_io.to_bytes(response))
    out.flush()


if __name__ == '__main__':
    main()
