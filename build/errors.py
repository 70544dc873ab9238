#!/usr/bin/env python3
"""Compiles the whole tree, pending files included, and writes every error to target/errors/.

Kotlin first: the .kt files with errors are held out (with those that then fail for want of
them) until Kotlin compiles the rest; then javac compiles every .java file against that.
target/errors/kotlin.log and java.log hold the compilers' output; errors.txt one line per error,
`path:line: message`, original paths. pending-sources.txt is left as it was.
Usage: python3 build/errors.py [path-prefix ...]   (prints only errors under those prefixes)
"""
import os, re, shutil, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
LIST = "pending-sources.txt"
KEEP = ["src/main/java/kotlinx/coroutines/flow/internal/ChannelFlowOperator.kt",
        "src/main/java/ak/im/ui/activity/ImageCheckObserver.kt",
        "src/main/java/ak/im/ui/activity/ImageTokenSubscriber.kt"]
KT = re.compile(r"^\[ERROR\] file://.*?target/staged/(src/main/java/\S+?\.kt):(\d+):\d+ (.*)$")
JV = re.compile(r"^\[ERROR\] .*?target/staged/(src/main/java/\S+?\.java):\[(\d+),\d+\] (.*)$")
saved = open(LIST).read()
os.makedirs("target/errors", exist_ok=True)
held, errors, ktlog = set(KEEP), [], ""
try:
    for rnd in range(30):
        open(LIST, "w").writelines(p + "\n" for p in sorted(held))
        shutil.rmtree("target/classes", ignore_errors=True)
        out = subprocess.run(["mvn", "-q", "-B", "-o", "compile"], capture_output=True, text=True)
        log = out.stdout + out.stderr
        kt = [m.groups() for m in map(KT.match, log.splitlines()) if m]
        if rnd == 0:
            ktlog = log
        errors += [f"{p}:{l}: {msg}" for p, l, msg in kt if p not in held]
        bad = set(p for p, _, _ in kt) - held
        if not bad:
            break
        held |= bad
        print(f"kotlin round {rnd}: holding out {len(bad)} .kt files", flush=True)
    # javac ran (or failed) on the last round
    lines = log.splitlines()
    for i, l in enumerate(lines):
        m = JV.match(l)
        if m:
            p, ln, msg = m.groups()
            for extra in lines[i + 1:i + 3]:
                if extra.startswith("[ERROR]   symbol") or extra.startswith("[ERROR]   location"):
                    msg += " |" + extra[7:].strip()
            errors.append(f"{p}:{ln}: {msg}")
    open("target/errors/kotlin.log", "w").write(ktlog)
    open("target/errors/java.log", "w").write(log)
finally:
    open(LIST, "w").write(saved)
errors = list(dict.fromkeys(errors))
open("target/errors/errors.txt", "w").writelines(e + "\n" for e in errors)
pre = [a for a in sys.argv[1:]]
shown = [e for e in errors if not pre or any(e.startswith(p) or e.startswith("src/main/java/" + p) for p in pre)]
print("\n".join(shown))
print(f"{len(errors)} errors in {len(set(e.split(':')[0] for e in errors))} files "
      f"(.kt held out: {len(held) - len(KEEP)}); shown: {len(shown)}", file=sys.stderr)
