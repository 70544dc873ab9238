#!/usr/bin/env python3
"""Recomputes pending-sources.txt: the files of src/main/java that do not compile yet.

Starts from the listed files minus those named on the command line (or, with --all, from an empty
list), compiles, adds every file that an error names, and repeats until the build compiles.
A file that was not listed before is only listed again if it fails; the list should only shrink.
Usage: python3 build/shrink-pending.py [--all] [path ...]
Each round's compiler output is kept in target/shrink/round-N.log; the first error that put each
file back is printed.
"""
import os, re, shutil, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
LIST = "pending-sources.txt"
ERR = re.compile(r"target/staged/(src/main/java/[^\s:\[]+\.(?:kt|java))")

def read():
    return [l.strip() for l in open(LIST) if l.strip() and not l.startswith("#")]

def write(paths):
    with open(LIST, "w") as f:
        f.writelines(p + "\n" for p in sorted(set(paths)))

args = sys.argv[1:]
before = set(read())
if "--all" in args:
    pending = set()
else:
    drop = set(a for a in args if not a.startswith("--"))
    pending = before - drop
write(pending)
os.makedirs("target/shrink", exist_ok=True)
for rnd in range(60):
    # each round starts without compiled classes: those of files that went back into the list
    # must not linger (the build unzips the libraries' classes again)
    shutil.rmtree("target/classes", ignore_errors=True)
    out = subprocess.run(["mvn", "-q", "-B", "-o", "compile"], capture_output=True, text=True)
    log = out.stdout + out.stderr
    open(f"target/shrink/round-{rnd}.log", "w").write(log)
    if out.returncode == 0:
        break
    bad = set(m.group(1) for m in ERR.finditer(log)) - pending
    bad = set(b for b in bad if os.path.exists(b))
    if not bad:
        print("build fails outside src/main/java; see target/shrink/")
        sys.exit(1)
    print(f"round {rnd}: {len(bad)} files fail", flush=True)
    shown = set()
    for line in log.splitlines():
        m = ERR.search(line)
        if m and m.group(1) in bad and m.group(1) not in shown:
            shown.add(m.group(1))
            print("   ", line.split("target/staged/", 1)[1][:200], flush=True)
    pending |= bad
    write(pending)
print(f"pending: {len(pending)} (was {len(before)}); back in the list: {len(pending - before)}")
