# Stand-in for the host IDE's Python helpers: the messages the profiler helpers exchange with the IDE (the Thrift structs of the
# profiler's protocol, encoded by python3-thrift's binary protocol), framed on the socket by a 4-byte big-endian length, and what
# turns cProfile's statistics and a sampled call tree into them.
import marshal
import struct

from thrift.TSerialization import deserialize, serialize
from thrift.Thrift import TType
from thrift.protocol.TBase import TBase
from thrift.protocol.TBinaryProtocol import TBinaryProtocolFactory

UTF8 = 'UTF8'


class _Struct(TBase):
    def __init__(self, **fields):
        for field in self.thrift_spec:
            if field is not None:
                setattr(self, field[2], fields.get(field[2]))


class FuncStat(_Struct):
    thrift_spec = (None,
                   (1, TType.STRING, 'file', UTF8, None),
                   (2, TType.STRING, 'func_name', UTF8, None),
                   (3, TType.I32, 'line', None, None),
                   (4, TType.I32, 'calls_count', None, None),
                   (5, TType.DOUBLE, 'total_time', None, None),
                   (6, TType.DOUBLE, 'own_time', None, None))


class Func(_Struct):
    thrift_spec = (None,
                   (1, TType.STRUCT, 'func_stat', [FuncStat, None], None),
                   (2, TType.LIST, 'callers', (TType.STRUCT, [FuncStat, None], False), None))


class Stats(_Struct):
    thrift_spec = (None,
                   (1, TType.LIST, 'func_stats', (TType.STRUCT, [Func, None], False), None))


class CallTreeStat(_Struct):
    thrift_spec = ()


CallTreeStat.thrift_spec = (None,
                            (1, TType.STRING, 'name', UTF8, None),
                            (2, TType.I32, 'count', None, None),
                            (3, TType.LIST, 'children', (TType.STRUCT, [CallTreeStat, None], False), None),
                            (4, TType.MAP, 'line_count', (TType.I32, None, TType.I32, None, False), None))


class TreeStats(_Struct):
    thrift_spec = (None,
                   (1, TType.STRUCT, 'call_tree', [CallTreeStat, None], None),
                   (2, TType.DOUBLE, 'sampling_interval', None, None))


class Stats_Req(_Struct):
    thrift_spec = (None,)


class SaveSnapshot_Req(_Struct):
    thrift_spec = (None,
                   (1, TType.STRING, 'filepath', UTF8, None))


class ProfilerRequest(_Struct):
    thrift_spec = (None,
                   (1, TType.I32, 'id', None, None),
                   (2, TType.STRUCT, 'ystats', [Stats_Req, None], None),
                   (3, TType.STRUCT, 'save_snapshot', [SaveSnapshot_Req, None], None))


class ProfilerResponse(_Struct):
    thrift_spec = (None,
                   (1, TType.I32, 'id', None, None),
                   (2, TType.STRUCT, 'ystats', [Stats, None], None),
                   (3, TType.STRUCT, 'tree_stats', [TreeStats, None], None),
                   (4, TType.STRING, 'snapshot_filepath', UTF8, None))


# The id of a response no request asked for (the statistics sent when the run ends).
UNASKED = -1

_FACTORY = TBinaryProtocolFactory()


def to_bytes(message):
    return serialize(message, _FACTORY)


def read_request(stream):
    """The next request framed on the stream, or None at its end."""
    head = stream.read(4)
    if len(head) < 4:
        return None
    (length,) = struct.unpack('>i', head)
    body = stream.read(length)
    if len(body) < length:
        return None
    return deserialize(ProfilerRequest(), body, _FACTORY)


def write_response(stream, response):
    data = to_bytes(response)
    stream.write(struct.pack('>i', len(data)) + data)
    stream.flush()


def stats_message(stats):
    """cProfile's statistics ({(file, line, name): (primitive calls, calls, own time, total time, callers)}) as Stats."""
    def func_stat(func, calls, own, total):
        file, line, name = func
        return FuncStat(file=file, func_name=name, line=line, calls_count=calls, total_time=total, own_time=own)

    func_stats = []
    for func, (cc, nc, tt, ct, callers) in stats.items():
        caller_stats = [func_stat(caller, value[0], value[2], value[3]) for caller, value in callers.items()]
        func_stats.append(Func(func_stat=func_stat(func, nc, tt, ct), callers=caller_stats))
    return Stats(func_stats=func_stats)


def tree_message(tree, interval):
    """A sampled call tree (name, samples, {line: samples}, [children]) as TreeStats."""
    def node(t):
        name, count, lines, children = t
        return CallTreeStat(name=name, count=count, line_count=dict(lines), children=[node(c) for c in children])

    return TreeStats(call_tree=node(tree), sampling_interval=interval)


def save_stats(stats, path):
    """Saves cProfile's statistics as a .pstat file (the format pstats reads); the path of the file."""
    path += '.pstat'
    with open(path, 'wb') as f:
        marshal.dump(stats, f)
    return path


def save_tree(tree, interval, path):
    """Saves a sampled call tree as a .prof file; the path of the file."""
    path += '.prof'
    with open(path, 'wb') as f:
        marshal.dump({'sampling_interval': interval, 'call_tree': tree}, f)
    return path
