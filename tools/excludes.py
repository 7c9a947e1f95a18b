"""Writes app/excluded-sources.txt: every source under src/main/java that is not listed in the
include file, folded into 'dir/**' where a whole folder stays out. Used once to start the list;
after that the list is edited by hand as files come into the build (it only shrinks)."""
import os, sys
root, include = sys.argv[1], {l.strip() for l in open(sys.argv[2]) if l.strip()}
files = sorted(os.path.relpath(os.path.join(d, f), root) for d, _, fs in os.walk(root) for f in fs)
def has_included(d): return any(i.startswith(d + '/') for i in include)
out, done = [], set()
for f in files:
    if f in include: continue
    parts = f.split('/')
    for k in range(1, len(parts)):
        d = '/'.join(parts[:k])
        if not has_included(d):
            if d not in done: out.append(d + '/**'); done.add(d)
            break
    else:
        out.append(f)
print('# source files left out of the build (Ant patterns relative to src/main/java, one a line);')
print('# the README says why each stays out')
print('\n'.join(out))
