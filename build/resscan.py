#!/usr/bin/env python3
"""Reads the id-holder classes of src/main/java and finds which resources the code uses.

Used by build/gen-res.py. A holder is a class whose fields are `public static int name = <id>`
(a literal 0x7fTTEEEE / decimal id, or `R.type.name`), or `public static int[]` styleable arrays
with their index constants.
"""
import os, re, collections

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src/main/java')

TYPE_BYTES = {0x01: 'anim', 0x03: 'array', 0x04: 'attr', 0x06: 'color', 0x07: 'dimen',
              0x08: 'drawable', 0x0a: 'id', 0x0d: 'layout', 0x0f: 'menu', 0x13: 'string',
              0x14: 'style'}

# Holders the code names that have no class of their own: FQN -> the holder that serves them.
ALIASES = {
    'app.im.ColorRes': 'codec.ColorRes',
    'res.DimenRes': 'codec.DimenRes',
}

FIELD = re.compile(r'public\s+static\s+int\s+(\w+)\s*(?:=\s*([^;]+?))?\s*;')
ARRAY = re.compile(r'public\s+static\s+int\s*\[\]\s*(\w+)\s*=\s*\{([^}]*)\}\s*;', re.S)
HOLDER_HINT = re.compile(r'public\s+static\s+int(?:\s*\[\])?\s+\w+\s*=\s*'
                         r'(?:21[0-9]{8}\b|0x7f[0-9a-fA-F]{6}\b|R\.\w+\.\w+|\{)')


def parse_int(s):
    s = s.strip()
    if re.fullmatch(r'0x[0-9a-fA-F]+', s):
        return int(s, 16)
    if re.fullmatch(r'-?[0-9]+', s):
        return int(s)
    return None


class Holder:
    def __init__(self, fqn, files):
        self.fqn = fqn
        self.files = files
        self.fields = {}      # name -> (type, resname, value or None)
        self.arrays = {}      # name -> [ids] (android.R.attr.x kept as strings)
        self.indices = {}     # name -> int


def strip_comments(text):
    text = re.sub(r'/\*.*?\*/', '', text, flags=re.S)
    return re.sub(r'//[^\n]*', '', text)


def source_files():
    for d, _, fs in os.walk(SRC):
        for f in fs:
            if f.endswith('.java') or f.endswith('.kt'):
                yield os.path.join(d, f)


def read_holders():
    """FQN -> Holder, for every holder class in the tree (split pieces merged)."""
    groups = collections.defaultdict(list)
    for p in source_files():
        if not p.endswith('.java'):
            continue
        text = open(p, encoding='utf-8').read()
        if not HOLDER_HINT.search(text):
            continue
        code = strip_comments(text)
        pkg = re.search(r'^\s*package\s+([\w.]+)\s*;', code, re.M).group(1)
        cls = re.search(r'\bclass\s+(\w+)', code).group(1)
        groups[pkg + '.' + cls].append((p, code))
    holders = {}
    for fqn, parts in groups.items():
        h = Holder(fqn, [p for p, _ in parts])
        for _, code in parts:
            for m in ARRAY.finditer(code):
                vals = []
                for v in m.group(2).split(','):
                    v = v.strip()
                    if v:
                        iv = parse_int(v)
                        vals.append(iv if iv is not None else v)
                h.arrays[m.group(1)] = vals
            for m in FIELD.finditer(code):
                name, val = m.group(1), m.group(2)
                if val is None:
                    h.indices[name] = 0
                    continue
                iv = parse_int(val)
                if iv is not None:
                    if (iv >> 24) == 0x7f:
                        h.fields[name] = (TYPE_BYTES.get((iv >> 16) & 0xff, '?'), name, iv)
                    else:
                        h.indices[name] = iv
                    continue
                r = re.fullmatch(r'R\.(\w+)\.(\w+)', val.strip())
                if r:
                    h.fields[name] = (r.group(1), r.group(2), None)
        holders[fqn] = h
    return holders


def pinned_values(holders):
    """type -> name -> value, over every literal id in every holder."""
    pins = collections.defaultdict(dict)
    for h in holders.values():
        for name, (t, rn, v) in h.fields.items():
            if v is not None:
                old = pins[t].get(rn)
                assert old is None or old == v, (t, rn, old, v)
                pins[t][rn] = v
    return pins


IMPORT = re.compile(r'^\s*import\s+(static\s+)?([\w.]+?)(\.\*)?(?:\s+as\s+(\w+))?\s*;?\s*$', re.M)
QUALIFIED = re.compile(r'(?<![\w.])((?:[a-z]\w*\.)+)([A-Z]\w*)\.(\w+)')
SIMPLE = re.compile(r'(?<![\w.])([A-Z]\w*)\.(\w+)')
RREF = re.compile(r'(?<![\w.])(?:app\.im\.)?R\.(\w+)\.(\w+)')


def scan_uses(holders, known_fqns):
    """Returns {(holder_fqn, field): set(files)} and {(type, name): set(files)} for app R refs.

    known_fqns: holder FQNs to look for (existing holders + missing ones + aliases)."""
    holder_files = set(f for h in holders.values() for f in h.files)
    by_simple = collections.defaultdict(set)
    for f in known_fqns:
        by_simple[f.rsplit('.', 1)[1]].add(f)
    uses = collections.defaultdict(set)
    ruses = collections.defaultdict(set)
    for p in source_files():
        if p in holder_files:
            continue
        rel = os.path.relpath(p, SRC)
        code = strip_comments(open(p, encoding='utf-8').read())
        m = re.search(r'^\s*package\s+([\w.]+)', code, re.M)
        pkg = m.group(1) if m else ''
        imported = {}
        wild = [pkg]
        app_r = pkg == 'app.im'
        for im in IMPORT.finditer(code):
            static, path, star, alias = im.groups()
            if star:
                wild.append(path)
                continue
            simple = path.rsplit('.', 1)[-1]
            imported[alias or simple] = path
            if path == 'app.im.R':
                app_r = True
        body = IMPORT.sub('', code)
        for m in QUALIFIED.finditer(body):
            fqn = m.group(1) + m.group(2)
            if fqn in known_fqns:
                uses[(fqn, m.group(3))].add(rel)
        for m in SIMPLE.finditer(body):
            s, member = m.group(1), m.group(2)
            if s == 'R':
                continue
            fqn = imported.get(s)
            if fqn is None:
                for w in wild:
                    if w + '.' + s in known_fqns:
                        fqn = w + '.' + s
                        break
            if fqn in known_fqns:
                uses[(fqn, member)].add(rel)
        if app_r or 'app.im.R.' in body:
            for m in RREF.finditer(body):
                if m.group(0).startswith('app.im.R.') or app_r:
                    ruses[(m.group(1), m.group(2))].add(rel)
    return uses, ruses
