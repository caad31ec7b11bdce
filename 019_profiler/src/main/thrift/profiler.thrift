// The messages the profiler (ProfilerCommunication) and the profiler helper exchange over the socket, each framed by its length.
namespace java com.jetbrains.python.profiler

// One function: where it is defined, how often it was called and its times in seconds (own: less the time in what it called).
struct FuncStat {
  1: string file,
  2: string func_name,
  3: i32 line,
  4: i32 calls_count,
  5: double total_time,
  6: double own_time
}

// A function's statistics with the functions that called it.
struct Func {
  1: FuncStat func_stat,
  2: list<FuncStat> callers
}

// The statistics of a traced run: one entry per function.
struct Stats {
  1: list<Func> func_stats
}

// A node of a sampled call tree: "<prefix>:<function>:<line>:<file>", the samples seen in it, its callees and the samples per line.
struct CallTreeStat {
  1: string name,
  2: i32 count,
  3: list<CallTreeStat> children,
  4: map<i32, i32> line_count
}

// The call tree of a sampled run, with the interval between samples in seconds.
struct TreeStats {
  1: CallTreeStat call_tree,
  2: double sampling_interval
}

// Asks for the statistics so far.
struct Stats_Req {
}

// Asks to save a snapshot to the path (the profiler adds its format's extension).
struct SaveSnapshot_Req {
  1: string filepath
}

struct ProfilerRequest {
  1: i32 id,
  2: optional Stats_Req ystats,
  3: optional SaveSnapshot_Req save_snapshot
}

// The answer to the request of the same id; a response whose id no request waits for comes unasked (the run's end).
struct ProfilerResponse {
  1: i32 id,
  2: optional Stats ystats,
  3: optional TreeStats tree_stats,
  4: optional string snapshot_filepath
}
