# Stand-in for the host IDE's Python helpers: the profiler. "run_profiler.py HOST PORT SCRIPT [ARGS...]" connects to the IDE at
# HOST:PORT and runs SCRIPT (as __main__, with ARGS) under cProfile; with PROFILER_SAMPLING_INTERVAL set in the environment
# (seconds), it samples the script's call stack at that interval instead (a call tree with the lines hit). While the script runs it
# answers the IDE's requests: the statistics so far, a snapshot saved to a file. When the script ends, the statistics are saved as
# a snapshot at PYCHARM_SNAPSHOT_PATH (when set) and the IDE is told its path; else the statistics themselves are sent.
import cProfile
import os
import socket
import sys
import threading
import time
import traceback

import prof_io


def _label(code):
    if isinstance(code, str):
        return '~', 0, code
    return code.co_filename, code.co_firstlineno, code.co_name


class TracingProfile(object):
    """cProfile: every call of every function, with its own and total time."""

    def __init__(self):
        self.profiler = cProfile.Profile()

    def start(self):
        self.profiler.enable()

    def stop(self):
        self.profiler.disable()

    def stats(self):
        """{(file, line, name): (primitive calls, calls, own time, total time, {caller: (calls, primitive calls, own, total)})}."""
        entries = self.profiler.getstats()
        stats = {}
        callers_of = {}
        for entry in entries:
            callers = {}
            callers_of[id(entry.code)] = callers
            stats[_label(entry.code)] = (entry.callcount - entry.reccallcount, entry.callcount, entry.inlinetime, entry.totaltime,
                                         callers)
        for entry in entries:
            for sub in entry.calls or ():
                callers = callers_of.get(id(sub.code))
                if callers is None:
                    continue
                caller = _label(entry.code)
                nc, cc, tt, ct = sub.callcount, sub.callcount - sub.reccallcount, sub.inlinetime, sub.totaltime
                if caller in callers:
                    old = callers[caller]
                    nc, cc, tt, ct = nc + old[0], cc + old[1], tt + old[2], ct + old[3]
                callers[caller] = (nc, cc, tt, ct)
        return stats

    def message(self, response):
        response.ystats = prof_io.stats_message(self.stats())

    def save(self, path):
        return prof_io.save_stats(self.stats(), path)


class SamplingProfile(object):
    """Samples the running script's stack: a tree of the call paths seen, each node with its samples and the lines it was at."""

    def __init__(self, interval, code):
        self.interval = interval
        self.code = code
        self.thread_id = threading.get_ident()
        self.tree = ['root', 0, {}, []]
        self.lock = threading.Lock()
        self.running = False

    def start(self):
        self.running = True
        sampler = threading.Thread(target=self._sample, name='profiler sampler')
        sampler.daemon = True
        sampler.start()

    def stop(self):
        self.running = False

    def _sample(self):
        while self.running:
            time.sleep(self.interval)
            frame = sys._current_frames().get(self.thread_id)
            stack = []
            while frame is not None:
                stack.append(frame)
                if frame.f_code is self.code:
                    break
                frame = frame.f_back
            if not stack or stack[-1].f_code is not self.code:
                continue
            with self.lock:
                node = None
                for frame in reversed(stack):
                    code = frame.f_code
                    name = 'py:%s:%d:%s' % (code.co_name, code.co_firstlineno, code.co_filename)
                    if node is None:
                        node = self.tree
                        node[0] = name
                    else:
                        node = next((c for c in node[3] if c[0] == name), None) or self._add(node, name)
                    node[1] += 1
                    node[2][frame.f_lineno] = node[2].get(frame.f_lineno, 0) + 1

    @staticmethod
    def _add(parent, name):
        child = [name, 0, {}, []]
        parent[3].append(child)
        return child

    def _copy(self):
        with self.lock:
            def copy(node):
                return [node[0], node[1], dict(node[2]), [copy(c) for c in node[3]]]
            return copy(self.tree)

    def message(self, response):
        response.tree_stats = prof_io.tree_message(self._copy(), self.interval)

    def save(self, path):
        return prof_io.save_tree(self._copy(), self.interval, path)


def serve(connection, profile):
    """Answers the IDE's requests until the connection closes."""
    stream = connection.makefile('rwb')
    while True:
        try:
            request = prof_io.read_request(stream)
        except (OSError, ValueError):
            return
        if request is None:
            return
        response = prof_io.ProfilerResponse(id=request.id)
        if request.save_snapshot is not None:
            path = request.save_snapshot.filepath
            os.makedirs(os.path.dirname(path) or '.', exist_ok=True)
            response.snapshot_filepath = profile.save(path)
        else:
            profile.message(response)
        with profile_lock:
            prof_io.write_response(stream, response)


profile_lock = threading.Lock()


def main():
    host, port, script = sys.argv[1], int(sys.argv[2]), sys.argv[3]
    connection = socket.create_connection((host, port))
    sys.argv = sys.argv[3:]
    sys.path[0] = os.path.dirname(os.path.abspath(script))
    with open(script, 'rb') as f:
        code = compile(f.read(), script, 'exec')
    interval = os.environ.get('PROFILER_SAMPLING_INTERVAL')
    profile = SamplingProfile(float(interval), code) if interval else TracingProfile()
    server = threading.Thread(target=serve, args=(connection, profile), name='profiler server')
    server.daemon = True
    server.start()
    globs = {'__name__': '__main__', '__file__': script, '__builtins__': __builtins__}
    exit_code = 0
    profile.start()
    try:
        exec(code, globs)
    except SystemExit as e:
        exit_code = e.code if isinstance(e.code, int) else (0 if e.code is None else 1)
    except BaseException:
        traceback.print_exc()
        exit_code = 1
    finally:
        profile.stop()
    sys.stdout.flush()
    response = prof_io.ProfilerResponse(id=prof_io.UNASKED)
    snapshot = os.environ.get('PYCHARM_SNAPSHOT_PATH')
    if snapshot:
        os.makedirs(os.path.dirname(snapshot) or '.', exist_ok=True)
        response.snapshot_filepath = profile.save(snapshot)
    else:
        profile.message(response)
    stream = connection.makefile('wb')
    with profile_lock:
        prof_io.write_response(stream, response)
    connection.shutdown(socket.SHUT_WR)
    server.join(5)
    connection.close()
    sys.exit(exit_code)


if __name__ == '__main__':
    main()
