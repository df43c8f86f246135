#!/usr/bin/env python3
"""why.py LOGDIR FILE...: traces why a file is left out of the build (run `python3 build/excludes.py --check --log LOGDIR` first):
the excluded classes it names, down to the files with errors of their own (ROOT, pass 1)."""
import glob, os, re, sys, collections
logdir = sys.argv[1]
passes = sorted(glob.glob(os.path.join(logdir, 'pass*.txt')), key=lambda p: int(re.search(r'(\d+)', os.path.basename(p)).group(1)))
err_re = re.compile(r'^(\S+\.java):\d+: error: (.*)$')
first_pass = {}
refs = collections.defaultdict(set)
for i, p in enumerate(passes):
    lines = open(p).read().splitlines()
    for j, l in enumerate(lines):
        m = err_re.match(l)
        if not m: continue
        f = m.group(1)
        first_pass.setdefault(f, i + 1)
        for k in range(j + 1, min(j + 5, len(lines))):
            s = re.match(r'^\s*symbol:\s+(class|variable) (\w+)', lines[k])
            if s: refs[f].add(s.group(2)); break
        pk = re.search(r'package ([\w.]+) does not exist', m.group(2))
        if pk: refs[f].add(pk.group(1).split('.')[-1])
byname = collections.defaultdict(list)
for f in first_pass:
    byname[os.path.basename(f)[:-5]].append(f)
def show(f, depth, seen):
    if f in seen or depth > 6: return
    seen.add(f)
    pas = first_pass.get(f)
    deps = sorted({d for n in refs[f] for d in byname.get(n, []) if d != f})
    print('  ' * depth + f"{f.replace('src/main/java/','')} (pass {pas})" + ('' if pas != 1 else '  <- ROOT: ' + ', '.join(sorted(refs[f]))[:200]))
    if pas and pas > 1:
        for d in deps: show(d, depth + 1, seen)
for f in sys.argv[2:]:
    show(f if f.startswith('src/') else 'src/main/java/' + f, 0, set())
