#!/usr/bin/env python3
"""Drafts src/main/res/layout/NAME.xml for every layout the code uses and that has no file yet.

    python3 build/gen-layouts.py            # write the missing layout files, print what it guessed
    python3 build/gen-layouts.py --refresh  # also rewrite drafts (files without an XML comment)
    python3 build/gen-layouts.py --dry      # only print the report
    python3 build/gen-layouts.py --check    # every layout file against what the code needs of it
    python3 build/gen-layouts.py --show N   # print what the code needs of layout N (no writing)

What a layout gets, read from the code (never from a published build):
- binding classes (app/binding*): the root type that bind() casts to, and each view it looks up
  (id, declared/cast type, in the binding's order); a nested XBinding.bind(view) becomes an
  <include> of X's layout with that id;
- screens (activities, fragments, adapters, dialogs, popups, custom views that inflate it): each
  findViewById / find / getView / fragment container id, with its cast, declared or generic type,
  assigned to one of the layouts the file uses: the variable that holds the inflated layout, the
  view holder class built from it, the class's content view (setContentView, onCreateView,
  getLayoutId ...), or the only layout of the file; anything else is reported as a guess;
- a cast or declared type of the inflated root sets the root type.
Layout files that exist are kept; --refresh rewrites the drafts among them (the files that still
carry the DRAFT line), never a layout written or reviewed by hand. Run
build/gen-res.py afterwards: it pins the new layouts and adds any @string it lacks.
"""
import os, re, sys, collections, subprocess, zipfile, importlib.util

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src/main/java')
STUBS = os.path.join(ROOT, 'stubs')
LAYOUT_DIR = os.path.join(ROOT, 'src/main/res/layout')
RES = os.path.join(ROOT, 'src/main/res')

_spec = importlib.util.spec_from_file_location('genres', os.path.join(ROOT, 'build/gen-res.py'))
genres = importlib.util.module_from_spec(_spec)
sys.path.insert(0, os.path.join(ROOT, 'build'))
_spec.loader.exec_module(genres)
import resscan

# ------------------------------------------------------------------------------------------------
# names the code uses

LAYOUT_HOLDERS = r'(?:ResourceIds2|LayoutIds|LayoutResources|LayoutResourceIds|LayoutRes2|LayoutRes|ResourceLayouts|ProgressLayouts|R\.layout)'
ID_HOLDERS = r'(?:ResourceIds|IdRes2|IdRes|ViewResourceIds|ViewIds|ViewIdResources|IdResourceIds|ProgressIds|R\.id)'
LAYOUT_REF = re.compile(r'(?<![\w.@])(?:(?:[a-z]\w*\.)+)?' + LAYOUT_HOLDERS + r'\.(\w+)|(?<![\w.])(?:app\.im\.)?ResourceIds\.(pop_receive_red_package)\b')
ID_REF = r'(?<![\w@])(?:(?:app\.im|codec|app\.calculator)\.)?' + ID_HOLDERS + r'\.(\w+)'
ID_REF_RE = re.compile(ID_REF)
IDG = 4    # the group of the id name in LOOKUP

LOOKUP = re.compile(r'(?<![\w])(findViewById|requireViewById|findChildViewById|find|getView|findView)\s*'
                    r'(?:<\s*([\w.]+)\s*>)?\s*\(\s*(?:(\w+)\s*,\s*)?\(?\s*' + ID_REF)
CONTAINER = re.compile(r'(?<![\w])(replace|add|startFrame)\s*\(\s*' + ID_REF)
ITEM_TEXT = re.compile(r'(?<![\w])(setItemTextResource)\s*\(\s*' + ID_REF)   # a wheel adapter's item text view

FRAMEWORK_PKGS = ('android.widget.', 'android.view.', 'android.webkit.')
ANDROID_SIMPLE = {}   # simple name -> fqn, filled from android-all


def strip_comments(text):
    out = []
    i, n = 0, len(text)
    while i < n:
        c = text[i]
        if text.startswith('//', i):
            j = text.find('\n', i)
            i = n if j < 0 else j
        elif text.startswith('/*', i):
            j = text.find('*/', i + 2)
            seg = text[i:(n if j < 0 else j + 2)]
            out.append(re.sub(r'[^\n]', ' ', seg))
            i = n if j < 0 else j + 2
        elif c == '"' or c == "'":
            if text.startswith('"""', i):
                j = text.find('"""', i + 3)
                j = n if j < 0 else j + 3
            else:
                j = i + 1
                while j < n and text[j] != c and text[j] != '\n':
                    if text[j] == '\\':
                        j += 1
                    j += 1
                j += 1
            out.append(text[i:j])
            i = j
        else:
            out.append(c)
            i += 1
    return ''.join(out)


def blank_strings(code):
    """same length; string and char literal contents replaced by spaces (keeps positions)."""
    def rep(m):
        s = m.group(0)
        return s[0] + ' ' * (len(s) - 2) + s[-1]
    code = re.sub(r'"""[\s\S]*?"""', lambda m: '"' + re.sub(r'[^\n]', ' ', m.group(0)[1:-1]) + '"', code)
    return re.sub(r'"(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])*\'', rep, code)


# ------------------------------------------------------------------------------------------------
# class index: what exists (sources, stubs, classpath), superclasses

class Classes:
    def __init__(self):
        self.src = {}       # fqn -> path (top level and nested, nested with $)
        self.jar = set()
        self.cp = None
        self.sup = {}
        self.abstract = {}
        self._load_sources()
        self._load_classpath()

    def _load_sources(self):
        for base in (SRC, STUBS):
            for d, _, fs in os.walk(base):
                for f in fs:
                    if not (f.endswith('.java') or f.endswith('.kt')):
                        continue
                    p = os.path.join(d, f)
                    code = strip_comments(open(p, encoding='utf-8').read())
                    m = re.search(r'^\s*package\s+([\w.]+)', code, re.M)
                    pkg = m.group(1) if m else ''
                    for fqn in self._declared(code, pkg):
                        self.src.setdefault(fqn, p)

    def _declared(self, code, pkg):
        """fqns of the classes a file declares, nested ones with $ (by brace depth)."""
        code = blank_strings(code)
        out = []
        stack = []    # (name or None, depth)
        depth = 0
        pending = None
        for m in re.finditer(r'\b(?:class|interface|object|enum)\s+(\w+)|[{}]|(?<!::)\bcompanion\s+object\b', code):
            t = m.group(0)
            if t == '{':
                depth += 1
                if pending is not None:
                    stack.append((pending, depth))
                    pending = None
            elif t == '}':
                while stack and stack[-1][1] >= depth:
                    stack.pop()
                depth -= 1
            elif t.startswith('companion'):
                pending = 'Companion'
            else:
                pre = code[max(0, m.start() - 2):m.start()]
                if pre.endswith('::') or pre.endswith('.'):
                    continue
                name = m.group(1)
                outer = '$'.join(s[0] for s in stack)
                fqn = (pkg + '.' if pkg else '') + (outer + '$' if outer else '') + name
                out.append(fqn)
                pending = name
        return out

    def _load_classpath(self):
        cpfile = '/tmp/gen-layouts-cp.txt'
        if not os.path.exists(cpfile):
            subprocess.run(['mvn', '-q', '-B', '-o', 'dependency:build-classpath',
                            '-Dmdep.outputFile=' + cpfile], cwd=ROOT, stdout=subprocess.DEVNULL)
        jars = [j for j in open(cpfile).read().strip().split(':') if j.endswith('.jar')]
        classes = os.path.join(ROOT, 'target/classes')
        self.cp = ':'.join([classes] + jars)
        for d, _, fs in os.walk(classes):
            for f in fs:
                if f.endswith('.class'):
                    self.jar.add(os.path.relpath(os.path.join(d, f), classes)[:-6].replace('/', '.'))
        for j in jars:
            try:
                z = zipfile.ZipFile(j)
            except Exception:
                continue
            for n in z.namelist():
                if n.endswith('.class'):
                    fqn = n[:-6].replace('/', '.')
                    self.jar.add(fqn)
                    if 'android-all' in j and '$' not in fqn and fqn.startswith(FRAMEWORK_PKGS):
                        ANDROID_SIMPLE.setdefault(fqn.rsplit('.', 1)[1], fqn)

    def exists(self, fqn):
        return fqn in self.src or fqn in self.jar

    def info(self, fqn):
        """(superclass fqn or None, abstract?)"""
        if fqn in self.sup:
            return self.sup[fqn], self.abstract[fqn]
        sup, ab = None, False
        if fqn in self.jar:
            r = subprocess.run(['javap', '-cp', self.cp, fqn], capture_output=True, text=True)
            m = re.search(r'^(.*?)class\s+([\w.$]+)(?:<.*?>)?\s+extends\s+([\w.$]+)', r.stdout, re.M)
            if m:
                sup = m.group(3)
                ab = 'abstract' in m.group(1)
            elif re.search(r'^(.*?)interface\s', r.stdout, re.M):
                ab = True
        elif fqn in self.src:
            p = self.src[fqn]
            code = strip_comments(open(p, encoding='utf-8').read())
            simple = fqn.rsplit('.', 1)[1].split('$')[-1]
            if p.endswith('.java'):
                m = re.search(r'((?:\w+\s+)*)class\s+' + simple + r'\b(?:\s*<[^{]*?>)?\s+extends\s+([\w.]+)', code)
                if m:
                    sup = resolve_type(m.group(2), p, self)
                    ab = 'abstract' in m.group(1)
            else:
                m = re.search(r'((?:\w+\s+)*)class\s+' + simple + r'\b[^{:]*?(?:\([^{]*?\))?\s*:\s*([\w.]+)\s*(?:\(|\{|,|$)', code, re.M)
                if m:
                    sup = resolve_type(m.group(2), p, self)
                    ab = 'abstract' in m.group(1)
        self.sup[fqn], self.abstract[fqn] = sup, ab
        return sup, ab

    def ancestors(self, fqn):
        out = []
        seen = set()
        while fqn and fqn not in seen:
            seen.add(fqn)
            out.append(fqn)
            fqn = self.info(fqn)[0]
        return out


IMPORTS_CACHE = {}


def file_imports(path):
    if path in IMPORTS_CACHE:
        return IMPORTS_CACHE[path]
    code = strip_comments(open(path, encoding='utf-8').read())
    m = re.search(r'^\s*package\s+([\w.]+)', code, re.M)
    pkg = m.group(1) if m else ''
    imp, wild = {}, []
    for im in re.finditer(r'^\s*import\s+(?:static\s+)?([\w.]+?)(\.\*)?(?:\s+as\s+(\w+))?\s*;?\s*$', code, re.M):
        path_, star, alias = im.groups()
        if star:
            wild.append(path_)
        else:
            imp[alias or path_.rsplit('.', 1)[1]] = path_
    IMPORTS_CACHE[path] = (pkg, imp, wild)
    return IMPORTS_CACHE[path]


def to_binary(fqn, classes):
    """a.b.Outer.Inner -> a.b.Outer$Inner when that is what exists."""
    if classes.exists(fqn):
        return fqn
    parts = fqn.split('.')
    for k in range(len(parts) - 1, 0, -1):
        cand = '.'.join(parts[:k]) + '$' + '$'.join(parts[k:])
        if classes.exists(cand):
            return cand
    return None


def resolve_type(t, path, classes):
    """simple or dotted type name as written in path -> fqn (binary name); None if unknown."""
    t = re.sub(r'<.*', '', t).strip().rstrip('?!')
    if not t:
        return None
    pkg, imp, wild = file_imports(path)
    head, _, rest = t.partition('.')
    cands = []
    if head in imp:
        cands.append(imp[head] + ('.' + rest if rest else ''))
    if '.' in t and t[0].islower():
        cands.append(t)
    cands.append((pkg + '.' if pkg else '') + t)
    # nested in the file's own classes
    for fqn, p in classes.src.items():
        if p == path and (fqn.endswith('$' + t.replace('.', '$')) or fqn.endswith('.' + t)):
            cands.append(fqn)
    for w in wild:
        cands.append(w + '.' + t)
    if t in ANDROID_SIMPLE:
        cands.append(ANDROID_SIMPLE[t])
    cands.append('java.lang.' + t)
    for c in cands:
        b = to_binary(c, classes)
        if b:
            return b
    # not in the build yet: trust the import / same package
    if head in imp:
        return imp[head] + ('$' + rest.replace('.', '$') if rest else '')
    return (pkg + '.' if pkg else '') + t.replace('.', '$') if t[0].isupper() else None


# ------------------------------------------------------------------------------------------------
# structure of a source file: classes and functions by brace spans

JAVA_KW = {'if', 'for', 'while', 'switch', 'catch', 'synchronized', 'try', 'else', 'do', 'return', 'new', 'finally'}


class Scope:
    __slots__ = ('start', 'end', 'kind', 'name', 'params', 'header')

    def __init__(self, start, kind, name, params='', header=''):
        self.start, self.end, self.kind, self.name, self.params, self.header = start, None, kind, name, params, header

    def __repr__(self):
        return '%s %s' % (self.kind, self.name)


def scopes(code, kotlin):
    out = []
    stack = []
    last = 0
    for m in re.finditer(r'[{};]', code):
        c = m.group(0)
        if c == '{':
            header = code[last:m.start()]
            h = header.strip()
            sc = None
            if kotlin:
                hm = None
                for hm in re.finditer(r'(?<!::)\b(?:class|interface|object)\s+(\w+)', h):
                    pass
                funs = [fm_.start() for fm_ in re.finditer(r'\bfun\b', h)]
                fm = re.compile(r'\bfun\s+(?:<[^>]*>\s*)?(?:[\w.]+\.)?(\w+)\s*\(([\s\S]*)\)\s*(?::\s*[\w.<>?, *]+)?\s*$').search(h, funs[-1]) if funs else None
                if fm:
                    sc = Scope(m.start(), 'func', fm.group(1), fm.group(2), h)
                elif hm and not re.search(r'\bfun\b', h[hm.end():]):
                    sc = Scope(m.start(), 'class', hm.group(1), header=h)
                elif re.search(r'\bcompanion\s+object\b[^{]*$', h):
                    sc = Scope(m.start(), 'class', 'Companion', header=h)
                elif re.search(r'\bobject\s*:\s*([\w.<>]+)', h) and re.search(r'\bobject\s*:[^{}]*$', h):
                    sc = Scope(m.start(), 'anon', re.search(r'\bobject\s*:\s*([\w.]+)', h).group(1), header=h)
                elif re.search(r'(?:^|\n)\s*init\s*$', h):
                    sc = Scope(m.start(), 'func', 'init', header=h)
                else:
                    sc = Scope(m.start(), 'block', '', header=h)
            else:
                cm = re.search(r'\b(?:class|interface|enum)\s+(\w+)[^(){}]*$', h)
                am = re.search(r'\bnew\s+([\w.]+)\s*(?:<[^>]*>)?\s*\(([^;]*)\)\s*$', h)
                fm = re.search(r'(\w+)\s*\(((?:[^()]|\([^()]*\))*)\)\s*(?:throws\s+[\w.,\s]+)?$', h)
                if cm:
                    sc = Scope(m.start(), 'class', cm.group(1), header=h)
                elif am:
                    sc = Scope(m.start(), 'anon', am.group(1), header=h)
                elif fm and fm.group(1) not in JAVA_KW and not re.search(r'[=.]\s*' + fm.group(1) + r'\s*\($', h[:fm.start(1) + len(fm.group(1)) + 1]):
                    sc = Scope(m.start(), 'func', fm.group(1), fm.group(2), h)
                elif re.search(r'->\s*$', h):
                    sc = Scope(m.start(), 'block', 'lambda', header=h)
                else:
                    sc = Scope(m.start(), 'block', '', header=h)
            stack.append(sc)
            out.append(sc)
        elif c == '}':
            if stack:
                stack.pop().end = m.end()
        last = m.end()
    for sc in stack:
        sc.end = len(code)
    return out


def chain(scs, pos):
    """scopes containing pos, outermost first."""
    return [s for s in scs if s.start <= pos < (s.end or 0)]


def func_of(ch):
    for s in reversed(ch):
        if s.kind == 'func':
            return s
    return None


def classes_of(ch):
    return [s for s in reversed(ch) if s.kind in ('class', 'anon')]


# ------------------------------------------------------------------------------------------------
# per file (split pieces X.N.java read as one)

class Unit:
    def __init__(self, key, paths):
        self.key = key
        self.paths = paths
        self.kotlin = paths[0].endswith('.kt')
        texts = [strip_comments(open(p, encoding='utf-8').read()) for p in paths]
        self.code = '\n'.join(blank_strings(t) for t in texts)
        self.path = paths[0]
        self.scs = scopes(self.code, self.kotlin)


def unit_key(rel):
    return re.sub(r'\.\d+\.(java|kt)$', r'.\1', rel)


def declared_type(u, var, pos, classes):
    """type written for a variable/field/param named var in unit u (nearest declaration)."""
    code = u.code
    if u.kotlin:
        pats = [re.compile(r'\b(?:val|var)\s+' + re.escape(var) + r'\s*:\s*([\w.]+)'),
                re.compile(r'[(,]\s*(?:(?:private|internal|val|var)\s+)*' + re.escape(var) + r'\s*:\s*([\w.]+)')]
    else:
        pats = [re.compile(r'\b([A-Z][\w.]*)(?:<[^<>;=]*>)?(?:\[\])?\s+(?:\w+\s*(?:=[^,;(){}]*)?,\s*)*' + re.escape(var) + r'\s*[;=,)]')]
    cands = []
    for p in pats:
        for m in p.finditer(code):
            cands.append((abs(m.start() - pos), m.group(1)))
    cands.sort()
    if classes is not None:
        for d, t in cands:       # a view type first: a name can be a view field and a String local
            fqn = resolve_type(t, u.path, classes)
            if fqn and is_view(fqn, classes):
                return t
    return cands[0][1] if cands else None


def lookup_type(u, m, classes):
    """(type as written or None, receiver text or None, expression start) for a lookup match."""
    code = u.code
    s = m.start(1)
    pre = code[max(0, s - 300):s]
    rm = re.search(r'((?:[\w]+(?:\s*\([^()]*\))?\s*[!?]*\s*\.\s*)+)$', pre)
    recv = None
    estart = s
    if m.group(3) and m.group(3) not in ('this', 'rootView'):
        recv = m.group(3)       # find(view, id): the view searched is the first argument
    elif rm:
        recv = re.sub(r'\s+', '', rm.group(1)).rstrip('.').rstrip('!?')
        estart = s - len(rm.group(1))
        if recv in ('ViewBindings',):
            recv = None
    gen = m.group(2)
    # the call's end
    op = code.find('(', m.start(1))
    depth, i = 0, op
    while i < len(code):
        if code[i] == '(':
            depth += 1
        elif code[i] == ')':
            depth -= 1
            if depth == 0:
                break
        i += 1
    after = code[i + 1:i + 120]
    am = re.match(r'\s*[!?]*\s*as\??\s+([\w.]+)', after)
    if am:
        return am.group(1), recv, estart
    if gen:
        return gen, recv, estart
    if re.match(r'\s*[!?]*\s*\.', after):
        return None, recv, estart          # a member of the view is used: any View
    before = code[max(0, estart - 300):estart]
    cm = re.search(r'\(\s*([A-Z][\w.]*)(?:<[^<>]*>)?\s*\)\s*$', before)
    if cm and not u.kotlin:
        return cm.group(1), recv, estart
    am = re.match(r'\s*[!?]*\s*as\??\s+([\w.]+)', after)
    if am:
        return am.group(1), recv, estart
    if not u.kotlin:
        dm = re.search(r'\b([A-Z][\w.]*)(?:<[^<>]*>)?\s+\w+\s*=\s*$', before)
        if dm:
            return dm.group(1), recv, estart
    km = re.search(r'\b(?:val|var)\s+\w+\s*:\s*([\w.]+)\??\s*=\s*$', before)
    if km:
        return km.group(1), recv, estart
    vm = re.search(r'\b(\w+)\s*=\s*$', before)
    if vm and vm.group(1) not in ('val', 'var'):
        t = declared_type(u, vm.group(1), estart, classes)
        if t:
            return t, recv, estart
    # passed straight to a method: unknown, a plain View
    return None, recv, estart


# ------------------------------------------------------------------------------------------------
# binding classes

def parse_binding(path):
    code = blank_strings(strip_comments(open(path, encoding='utf-8').read()))
    cls = re.search(r'\bclass\s+(\w+)', code).group(1)
    lm = LAYOUT_REF.search(code[code.find('inflate('):]) if 'inflate(' in code else None
    layout = (lm.group(1) or lm.group(2)) if lm else None   # None: bind-only, or wraps another binding
    rt = re.search(r'public\s+([\w.]+)\s+getRoot\s*\(', code).group(1)
    bm = re.search(r'static\s+\w+\s+bind\s*\(', code)
    body = code[bm.start():] if bm else ''      # a wrapper of another binding has no bind()
    views = []      # (id, type)
    includes = {}   # local var -> id
    root_ids = []
    cur = None
    varid = {}
    for st in re.split(r'[;{}]', body):
        st = st.strip()
        am = re.match(r'(?:(?:final\s+)?int\s+)?id\s*=\s*' + ID_REF + r'$', st)
        if am:
            cur = am.group(1)
            continue
        lm2 = re.search(r'^(?:final\s+)?([\w.]+)\s+(\w+)\s*=\s*(?:\(\s*([\w.]+)\s*\)\s*)?(?:ViewBindings\s*\.\s*(?:<\s*([\w.]+)\s*>\s*)?findChildViewById|rootView\s*\.\s*findViewById)\s*\(\s*rootView\s*,?\s*(?:id|' + ID_REF + r')?', st)
        if lm2:
            ident = lm2.group(5) or cur
            t = lm2.group(3) or lm2.group(4) or lm2.group(1)
            views.append([ident, t])
            varid[lm2.group(2)] = len(views) - 1
            continue
        rm = re.match(r'^(?:final\s+)?([\w.]+)\s+(\w+)\s*=\s*\(\s*[\w.]+\s*\)\s*rootView$', st)
        if rm:
            root_ids.append(rm.group(2))
            continue
        bm = re.match(r'^(?:final\s+)?(\w+Binding)\s+\w+\s*=\s*(\w+Binding)\s*\.\s*bind\s*\(\s*(\w+)\s*\)', st)
        if bm and bm.group(3) in varid:
            views[varid[bm.group(3)]].append(bm.group(2))
    wm = re.search(r'\bnew\s+\w+\s*\(\s*(\w+Binding)\s*\.\s*inflate\s*\(', code)
    return dict(cls=cls, layout=layout, root=rt, views=views, root_ids=root_ids, path=path,
                wraps=wm.group(1) if wm and not layout else None)


# ------------------------------------------------------------------------------------------------

def camel_to_snake(s):
    return re.sub(r'([a-z0-9])([A-Z])', r'\1_\2', s).lower()


def main():
    args = sys.argv[1:]
    dry = '--dry' in args
    show = args[args.index('--show') + 1] if '--show' in args else None
    need, holders, pins, uses, _ = genres.needed()
    USERS = genres.USERS
    layouts = sorted(n for (t, n) in need if t == 'layout')
    idnames = set(n for (t, n) in need if t == 'id')
    # texts only from strings the code itself shows (their wording is curated in strings.xml)
    strings = set(n for (t, n), files in USERS.items() if t == 'string' and files)
    classes = Classes()

    # what each layout needs
    root_types = collections.defaultdict(list)     # layout -> [(fqn, source)]
    views = collections.defaultdict(collections.OrderedDict)  # layout -> id -> [(fqn, source)]
    include = collections.defaultdict(dict)         # layout -> id -> layout
    parents = collections.defaultdict(dict)         # layout -> id -> id of the view that holds it
    root_id = {}
    guesses = collections.defaultdict(list)
    notes = []

    def add_view(layout, ident, t, path, src, parent=None):
        fqn = resolve_type(t, path, classes) if t else 'android.view.View'
        if fqn is None or not is_view(fqn, classes):
            notes.append('%s: type %s of %s is not a view (%s)' % (layout, t, ident, src))
            fqn = 'android.view.View'
        views[layout].setdefault(ident, []).append((fqn, src))
        if parent and parent != ident:
            parents[layout][ident] = parent

    # bindings
    binding_layout = {}
    bfiles = []
    for p in sorted(resscan.source_files()):
        if p.endswith('.java') and re.search(r'\bimplements\s+ViewBinding\b', open(p, encoding='utf-8').read()):
            bfiles.append(p)
    binfo = {}
    for p in bfiles:
        b = parse_binding(p)
        binfo[b['cls']] = b
        if b['layout'] is None:
            continue
        binding_layout[b['cls']] = b['layout']
        if 'Item' not in b['cls']:
            SCREENS.add(b['layout'])
    for b in binfo.values():     # a binding that wraps another one uses its layout
        if b['wraps'] in binding_layout:
            binding_layout[b['cls']] = binding_layout[b['wraps']]
    for b in binfo.values():
        L, rel = b['layout'], os.path.relpath(b['path'], SRC)
        if L is None:
            continue
        if L not in set(layouts):
            notes.append('binding %s inflates %s, which is not a layout the code uses' % (b['cls'], L))
            continue
        root_types[L].append((resolve_type(b['root'], b['path'], classes), rel))
        for v in b['views']:
            ident, t = v[0], v[1]
            add_view(L, ident, t, b['path'], rel)
            if len(v) > 2:
                if binding_layout.get(v[2]):
                    include[L][ident] = binding_layout[v[2]]
                elif v[2] in binfo:     # bound onto a view of this layout: the view has its root type
                    inner = binfo[v[2]]
                    add_view(L, ident, inner['root'], inner['path'], rel + ' ' + v[2])
        for r in b['root_ids']:
            for cand in (camel_to_snake(r), r):
                if cand in idnames:
                    root_id[L] = cand

    # screens
    users = collections.defaultdict(set)
    for L in layouts:
        for f in USERS.get(('layout', L), ()):
            if os.path.join(SRC, f) not in bfiles:
                users[unit_key(f)].add(f)
    all_files = collections.defaultdict(list)
    for p in resscan.source_files():
        rel = os.path.relpath(p, SRC)
        all_files[unit_key(rel)].append(p)
    bnames = re.compile(r'\b(' + '|'.join(sorted(binding_layout)) + r')\s*\.\s*inflate\s*\(')
    class_children = {}    # custom view group fqn -> [(id, type)] it finds among its own children
    for key, paths in sorted(all_files.items()):
        if any(p in bfiles for p in paths) or key in users:
            continue
        text = ''.join(open(p, encoding='utf-8').read() for p in paths)
        if bnames.search(text):
            users[key].add(key)
            continue
        if 'findViewById' not in text:
            continue
        u = Unit(key, sorted(paths))
        for sc in u.scs:
            if sc.kind != 'class':
                continue
            fqn = resolve_type(sc.name, u.path, classes)
            if not fqn or not classes.exists(fqn) or 'android.view.ViewGroup' not in classes.ancestors(fqn):
                continue
            kids = []
            for m in LOOKUP.finditer(u.code, sc.start, sc.end):
                t, recv, _ = lookup_type(u, m, classes)
                if (recv in (None, 'this')) and m.group(IDG) in idnames:
                    kids.append((m.group(IDG), resolve_type(t, u.path, classes) if t else 'android.view.View'))
            if kids:
                class_children[fqn] = kids
    for key, paths in all_files.items():
        for p in paths:
            text = blank_strings(strip_comments(open(p, encoding='utf-8').read()))
            for m in re.finditer(r'\bclass\s+(\w+)[^{;]*?(?:\bextends\s+|\)\s*:\s*|\w\s*:\s*)(?:[\w.]*\.)?(\w+)', text):
                if m.group(1) != m.group(2):
                    SUBCLASSES[m.group(2)].add(m.group(1))
    class_children.update(LIBRARY_CHILDREN)
    for key in EXTRA_USERS:
        users[key].add(key)
    for key in sorted(users):
        paths = sorted(all_files[key])
        u = Unit(key, paths)
        screen(u, layouts, idnames, binding_layout, classes, root_types, views, guesses, notes, add_view)
    for base, ident, t, path, src in BASE_LOOKUPS:
        todo, seen, homes = [base], set(), set()
        while todo:
            c = todo.pop()
            if c in seen:
                continue
            seen.add(c)
            homes |= MAINS_BY_CLASS.get(c, set()) if c != base else set()
            todo.extend(SUBCLASSES.get(c, ()))
        if not homes:
            notes.append('unplaced %s (%s) at %s: no subclass of %s has a content view' % (ident, t, src, base))
        for L in sorted(homes):
            add_view(L, ident, t, path, src + ' base')
    for L, items in MANUAL_VIEWS.items():
        for ident, t, parent in items:
            add_view(L, ident, t, os.path.join(SRC, 'app/im/ResourceIds.java'), 'MANUAL_VIEWS', parent)
    for L in views:
        for ident, t in ANY_SCREEN.items():
            if ident in views[L]:
                views[L][ident].append((t, 'ANY_SCREEN'))
    for shared, (ids, withs) in SHARED.items():
        for L in withs:
            for ident in ids:
                if ident in views.get(L, {}):
                    for t, src in views[L].pop(ident):
                        views[shared].setdefault(ident, []).append((t, src))
    # a custom view group that looks up its own children gets them inside it
    for L in list(views):
        for ident, types in list(views[L].items()):
            fqn, _ = pick(types, classes)
            for anc in classes.ancestors(fqn) if fqn else []:
                for kid, kt in class_children.get(anc, []):
                    views[L].setdefault(kid, []).append((kt, anc.rsplit('.', 1)[1]))
                    if kid != ident and parents[L].get(kid) is None:
                        parents[L][kid] = ident

    lset = set(layouts)
    if '--dump' in args:
        import json
        json.dump({'roots': root_types, 'views': views, 'include': include, 'root_id': root_id, 'parents': parents,
                   'users': {k: sorted(v) for k, v in users.items()}},
                  open(args[args.index('--dump') + 1], 'w'), indent=1)
    if show:
        print('root', root_types.get(show))
        for i, ts in views[show].items():
            print(' ', i, ts, include[show].get(i) or '')
        for g in guesses.get(show, []):
            print('  guess', g)
        return
    if '--check' in args:
        sys.exit(check(layouts, views, root_types, include, parents, classes))
    outdir = args[args.index('--out') + 1] if '--out' in args else LAYOUT_DIR
    os.makedirs(outdir, exist_ok=True)
    written = 0
    report = []
    for L in layouts:
        out = os.path.join(outdir, L + '.xml')
        xml, rep = render(L, root_types.get(L, []), views.get(L, {}), include.get(L, {}), root_id.get(L), classes, strings,
                          parents.get(L, {}), L in SCREENS)
        report.extend(rep)
        if dry:
            continue
        if os.path.exists(out):
            # only a draft of this script (it carries DRAFT) is ever replaced; a layout written or
            # reviewed by hand is kept as it is (--check tells what it lacks)
            old = open(out, encoding='utf-8').read()
            if '--refresh' not in args or DRAFT not in old or old == xml:
                continue
        with open(out, 'w', encoding='utf-8') as f:
            f.write(xml)
        written += 1
    for L in sorted(guesses):
        for g in guesses[L]:
            report.append('%s: guess %s' % (L, g))
    for n in notes:
        report.append(n)
    print('\n'.join(report))
    print('gen-layouts: %d layouts the code uses, %d files written' % (len(layouts), written))


# ------------------------------------------------------------------------------------------------
# screens

MAIN_FUNCS = re.compile(r'(?i)layout|^onCreateView$|viewstub|contentview|resid')


SUBCLASSES = collections.defaultdict(set)   # class simple name -> simple names of its subclasses
MAINS_BY_CLASS = collections.defaultdict(set)   # class simple name -> its content layouts
BASE_LOOKUPS = []    # (base class, id, type, path, source) found by a base class with no layout

SCREENS = {'full_screen_mark_layout'}   # layouts that fill a screen (content views, fragments,
                                        # the handwriting overlay); the rest wrap their content


def screen(u, layouts, idnames, binding_layout, classes, root_types, views, guesses, notes, add_view):
    code = u.code
    lset = set(layouts)
    refs = []     # (pos, layout, end)
    for m in LAYOUT_REF.finditer(code):
        L = m.group(1) or m.group(2)
        if L in lset:
            refs.append((m.start(), L, m.end()))
    for m in re.finditer(r'\b(\w+Binding)\s*\.\s*inflate\s*\(', code):
        if m.group(1) in binding_layout:
            refs.append((m.start(), binding_layout[m.group(1)], m.end()))
    refs.sort()
    ul = sorted(set(r[1] for r in refs) | set(EXTRA_USERS.get(u.key, [])))
    rel = u.key
    # variable -> layout, by function and by class; holder class -> layouts; class main layouts
    var_fun = collections.defaultdict(list)  # (func start, var) -> [(pos, layout, innermost scope)]
    attach = collections.defaultdict(list)   # same, for layouts inflated into the view var holds
    attached_blocks = collections.defaultdict(set)   # layout -> blocks that add it into a view
    var_cls = collections.defaultdict(set)   # var -> layouts
    holder = collections.defaultdict(set)    # class name -> layouts
    mains = collections.defaultdict(set)     # class scope start -> layouts
    for pos, L, end in refs:
        ch = chain(u.scs, pos)
        fn = func_of(ch)
        cl = classes_of(ch)
        stmt_start = max(code.rfind(';', 0, pos), code.rfind('{', 0, pos), code.rfind('}', 0, pos))
        stmt = code[stmt_start + 1:pos]
        if u.kotlin:
            # a Kotlin statement starts at a line that does not continue the previous one
            lines = stmt.split('\n')
            k = len(lines) - 1
            while k > 0 and (re.search(r'[=(,.]\s*$', lines[k - 1]) or re.match(r'\s*[.?]', lines[k])):
                k -= 1
            stmt = '\n'.join(lines[k:])
        # inflate(L, v, true): L is added into the view v
        atm = re.match(r'\s*,\s*(\w+)\s*,\s*true\s*\)', code[end:end + 60])
        if atm and fn and re.search(r'inflate\s*\($', stmt):
            attach[(fn.start, atm.group(1))].append((pos, L, ch[-1] if ch else None))
            attached_blocks[L].add(ch[-1].start if ch else 0)
        am = re.search(r'(?:\bthis\s*\.\s*)?\b(\w+)\s*(?::\s*[\w.?<>]+)?\s*=(?!=)[^=]*$', stmt)
        if am and am.group(1) not in ('val', 'var'):
            v = am.group(1)
            if fn:
                var_fun[(fn.start, v)].append((pos, L, ch[-1] if ch else None))
            local = fn and re.search(r'(?:\b(?:val|var)\s+|\b[A-Z][\w.<>]*\s+)' + v + r'\s*(?::[^=]*)?=[^=]*$', stmt)
            if not local:
                var_cls[v].add(L)
        # root cast: (T) x.inflate(L / inflate(L ...) as T / T v = (T) ...
        cm = re.search(r'\(\s*([A-Z][\w.]*)\s*\)(?!\s*\.)\s*\(?\s*[\w.()]*inflate\w*\s*\([^;]*$', stmt)
        if cm and not u.kotlin:
            root_types[L].append((resolve_type(cm.group(1), u.path, classes), rel))
        if u.kotlin:
            # find the end of the inflate call
            op = stmt.rfind('(')
            tail = code[end:end + 200]
            depth = 1
            for i, c in enumerate(tail):
                if c == '(':
                    depth += 1
                elif c == ')':
                    depth -= 1
                    if depth == 0:
                        km = re.match(r'\s*[!?]*\s*as\??\s+([\w.]+)', tail[i + 1:])
                        if km:
                            root_types[L].append((resolve_type(km.group(1), u.path, classes), rel))
                        break
            km = re.search(r'\b(?:val|var)\s+\w+\s*:\s*([\w.]+)\??\s*=[^=]*$', stmt)
            if km and km.group(1) not in ('View',):
                root_types[L].append((resolve_type(km.group(1), u.path, classes), rel))
        else:
            dm = re.search(r'\b([A-Z][\w.]*)\s+\w+\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?[\w.()]*inflate\w*\s*\([^;]*$', stmt)
            if dm and dm.group(1) not in ('View', 'LayoutInflater', 'final'):
                root_types[L].append((resolve_type(dm.group(1), u.path, classes), rel))
        # holder classes: new H(... inflate(L ...)) or H(inflate(L)) or new H(v) with v = inflate(L)
        calls = enclosing_calls(u, pos)
        for n in calls:
            if n[0].isupper():
                holder[n].add(L)
        if calls and calls[0] == 'ArrayAdapter' and not re.match(r'\s*,\s*' + ID_REF, code[end:end + 80]):
            # an ArrayAdapter given no text view id takes the whole row as its TextView
            root_types[L].append(('android.widget.TextView', rel))
        # content view
        if re.search(r'(?:^|[^.\w]|\bthis\s*\.\s*|getWindow\(\)\s*\.\s*|window\s*\.\s*)setContentView\s*\((?:\s*\w+\s*\()?\s*$', stmt) \
                or (fn and MAIN_FUNCS.search(fn.name) and re.search(r'(?:\breturn\b|=)\s*[^;]*$', stmt) and 'inflate' in stmt and cl) \
                or (fn and MAIN_FUNCS.search(fn.name) and re.search(r'\breturn\s*$|^\s*$|=\s*$', stmt) and cl) \
                or (fn and fn.name == 'onCreateView') \
                or (u.kotlin and re.search(r'\bfun\s+(\w*(?i:layout|viewstub|contentview|resid)\w*)\s*\([^)]*\)\s*(?::\s*\w+\??)?\s*=\s*$', stmt)) \
                or re.search(r'\bsetContentView\s*\(\s*(?:\w+\s*\.\s*)?(?:inflate|root|getRoot)', code[pos - 60:pos]) \
                or re.search(r'[\w.]*Binding\s*\.\s*inflate\s*\($', code[stmt_start + 1:end]) \
                or re.search(r'inflate\s*\(\s*(?:getContext\(\)|context|mContext|\w+)?\s*,?\s*$', stmt) and re.match(r'\s*,\s*this\s*(?:,\s*true)?\s*\)', code[end:end + 30]):
            if cl:
                mains[cl[0].start].add(L)
                SCREENS.add(L)
    # hand-off of main layouts to view holders built in that class is not done: holders are mapped above
    found = {}
    for fm in re.finditer(r'\b(\w+)\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?(?:[\w.()!?]*\.)?(?:findViewById|find)\s*(?:<[^>]*>)?\(\s*' + ID_REF, code):
        found.setdefault(fm.group(1), fm.group(2))
    for sc in u.scs:
        if sc.kind == 'class' and sc.start in mains:
            MAINS_BY_CLASS[sc.name] |= mains[sc.start]
    # a layout added into views in many places (a shared header) yields to the one added with it
    shared = set(L for L, bl in attached_blocks.items() if len(bl) >= 3)
    ctx = dict(refs=refs, ul=ul, var_fun=var_fun, var_cls=var_cls, holder=holder, mains=mains,
               found=found, deferred=[], attach=attach, shared=shared)
    # holders built from a variable that holds an inflated layout: H(view) / new H(view, ...)
    for hm in re.finditer(r'(?<![\w.])(?:new\s+)?(?:[A-Za-z_]\w*\.)*([A-Z]\w*)\s*\(', code):
        pre = code[max(0, hm.start() - 6):hm.start()]
        if re.search(r'\b(?:class|fun|void)\s*$', pre) or hm.group(1) in ('View', 'String'):
            continue
        first = call_arg(code, hm.end() - 1, 0)
        if first and re.fullmatch(r'\w+', first):
            got = var_layouts(u, ctx, first, hm.start())
            if not got:
                fn2 = func_of(chain(u.scs, hm.start()))
                if fn2 and first in param_names(fn2, u.kotlin):
                    got, _ = resolve_var(u, ctx, first, hm.start())
            if got:
                holder[hm.group(1)] |= got
    # a nested base class of holders: its lookups serve every layout of its subclasses
    for _ in range(4):
        for sc in u.scs:
            if sc.kind != 'class':
                continue
            em = re.search(r'\bextends\s+(?:\w+\.)*(\w+)|\)\s*:\s*(?:\w+\.)*(\w+)\s*\(', sc.header)
            base = em and (em.group(1) or em.group(2))
            if base and sc.name in holder and base != sc.name:
                holder[base] |= holder[sc.name]
    for m in LOOKUP.finditer(code):
        ident = m.group(IDG)
        if ident not in idnames:
            continue
        fname = m.group(1)
        t, recv, estart = lookup_type(u, m, classes)
        place(u, m.start(), ident, t, recv, ctx, add_view, guesses, notes)
    for pos, ident, t, parent, src in ctx['deferred']:
        homes = [L for L in views if any(s_.startswith(u.key + ':') or s_ == 'MANUAL_VIEWS'
                                         for _, s_ in views[L].get(parent, []))]
        if not homes:
            notes.append('unplaced %s (%s) at %s: a child of %s, which no layout of the file has' % (ident, t, src, parent))
        for L in homes:
            add_view(L, ident, t, u.path, src + ' child', parent)
    for m in ITEM_TEXT.finditer(code):
        # the item layout the same adapter class names (super(context, L, 0))
        cl = classes_of(chain(u.scs, m.start()))
        before = [r for r in refs if r[0] < m.start() and cl and cl[0].start <= r[0]]
        if m.group(2) in idnames and before:
            add_view(before[-1][1], m.group(2), 'android.widget.TextView', u.path,
                     '%s:%d item text' % (u.key, code.count('\n', 0, m.start()) + 1))
    for m in CONTAINER.finditer(code):
        ident = m.group(2)
        if ident not in idnames:
            continue
        place(u, m.start(), ident, 'android.widget.FrameLayout', None, ctx, add_view, guesses, notes)


def enclosing_calls(u, pos):
    """names of the calls whose argument lists hold pos, innermost first, through lambdas
    (`H(inflater.let { it.inflate(L, ...) })`), up to the function or class around them."""
    code = u.code
    starts = set(sc.start for sc in u.scs if sc.kind in ('func', 'class'))
    out = []
    depth = 0
    i = pos - 1
    while i >= 0 and i > pos - 600:
        c = code[i]
        if c in ')]}':
            depth += 1
        elif c in '([{':
            if depth:
                depth -= 1
            elif c == '{':
                if i in starts:
                    break
            elif c == '(':
                m = re.search(r'([A-Za-z_]\w*)\s*(?:<[^<>]*>)?\s*$', code[max(0, i - 80):i])
                if m:
                    out.append(m.group(1))
        elif c == ';' and depth == 0:
            break
        i -= 1
    return out


def param_names(fn, kotlin):
    out = []
    depth = 0
    cur = ''
    for c in fn.params + ',':
        if c in '(<[':
            depth += 1
        elif c in ')>]':
            depth -= 1
        if c == ',' and depth == 0:
            cur = re.sub(r'@\w+(?:\([^)]*\))?', '', cur).strip()
            if kotlin:
                m = re.match(r'(?:(?:val|var|private|internal)\s+)*(\w+)\s*:', cur)
            else:
                m = re.search(r'(\w+)\s*$', cur)
            out.append(m.group(1) if m else None)
            cur = ''
        else:
            cur += c
    return out


def call_arg(code, op, k):
    """text of argument k of the call whose '(' is at op."""
    depth, start, args = 0, op + 1, []
    i = op + 1
    while i < len(code):
        c = code[i]
        if c in '([{':
            depth += 1
        elif c in ')]}':
            if depth == 0:
                args.append(code[start:i])
                break
            depth -= 1
        elif c == ',' and depth == 0:
            args.append(code[start:i])
            start = i + 1
        i += 1
    return args[k].strip() if k < len(args) else None


def var_layouts(u, ctx, rv, pos):
    """layouts assigned to the local rv in the function around pos: the latest assignment in a
    block that also holds pos, else every assignment in the function."""
    ch = chain(u.scs, pos)
    for s in reversed(ch):
        if s.kind == 'func' and (s.start, rv) in ctx.get('attach', {}):
            # the view has layouts added into it: their views are found through it
            items = [it for it in ctx['attach'][(s.start, rv)] if it[0] < pos and (it[2] is None or it[2] in ch)]
            got = set(it[1] for it in items)
            if got - ctx['shared']:
                got -= ctx['shared']
            if got:
                return got
        if s.kind == 'func' and (s.start, rv) in ctx['var_fun']:
            items = ctx['var_fun'][(s.start, rv)]
            inner = [it for it in items if it[0] < pos and (it[2] is None or it[2] in ch)]
            if inner:
                last = max(it[0] for it in inner)
                return set(it[1] for it in inner if it[0] == last)
            return set(it[1] for it in items)
    return None


def resolve_var(u, ctx, rv, pos, depth=0):
    """layouts held by the variable rv at pos: assigned in the function, or a parameter whose
    callers pass an inflated layout; (layouts, how) or (None, '')."""
    var_fun, var_cls, refs = ctx['var_fun'], ctx['var_cls'], ctx['refs']
    ch = chain(u.scs, pos)
    got = var_layouts(u, ctx, rv, pos)
    if got:
        return got, 'var'
    fn = func_of(ch)
    if fn and depth < 3:
        names = param_names(fn, u.kotlin)
        if rv in names and fn.name in ROOT_VIEW_FUNCS:
            for c in classes_of(ch):
                if c.start in ctx['mains']:
                    return ctx['mains'][c.start], 'main'
        if rv in names:
            k = names.index(rv)
            out = set()
            for cm in re.finditer(r'(?:(?<![\w.])|(?<=this\.))(?:new\s+)?' + re.escape(fn.name) + r'\s*\(', u.code):
                if cm.start() >= fn.start - len(fn.header) - 1 and cm.start() <= fn.start:
                    continue     # the definition
                arg = call_arg(u.code, cm.end() - 1, k)
                if not arg:
                    continue
                inl = [r[1] for r in refs if cm.end() <= r[0] < cm.end() + len(arg) + 2]
                if inl:
                    out.update(inl)
                    continue
                am = re.fullmatch(r'(?:\(\s*\w+\s*\)\s*)?(?:this\.)?(\w+)[!?]*', arg)
                if am:
                    got, _ = resolve_var(u, ctx, am.group(1), cm.start(), depth + 1)
                    if got:
                        out.update(got)
            if out:
                return out, 'param'
    if rv in var_cls and rv not in ('view', 'v', 'itemView', 'convertView', 'it'):
        return var_cls[rv], 'field'
    return None, ''


# functions whose view parameter is the screen's own root
ROOT_VIEW_FUNCS = {'onViewCreated', 'onCreateView', 'onActivityCreated', 'onCreateViewAfterViewStubInflated'}

# views that code in another file (a base class not in the tree, a helper handed the activity)
# looks up in a layout: layout -> [(id, type, id of the view that holds it or None)]
RECORD_POPUP = [   # app/chat/recording/RecordPopupController.kt, made by AChatActivity and NewBroadcastActivity
    ('voice_record_img', 'ImageView', 'chat_input_layout'),
    ('rcChat_popup', 'LinearLayout', 'chat_input_layout'),
    ('tv_time', 'TextView', 'rcChat_popup'),
    ('iv_status', 'ImageView', 'rcChat_popup'),
    ('anim_view', 'app.im.ui.view.RecordingAudioAnimView', 'rcChat_popup'),
    ('tv_hint', 'TextView', 'rcChat_popup'),
    ('back_layout', 'View', 'rcChat_popup'),
]
MANUAL_VIEWS = {
    # ChatActivity and GroupChatActivity extend BaseChatActivity (not in the tree), whose input bar
    # is the FaceRelativeLayout they use as faceLayout
    'chat_activity': [('chat_input_layout', 'app.im.ui.view.FaceRelativeLayout', None)] + RECORD_POPUP,
    'activity_unstable': RECORD_POPUP,
    'activity_new_broadcast_layout': RECORD_POPUP,
}

# lookups the code makes on a view that comes from another file: (file, function) -> layouts
MLA = 'app/im/ui/view/MessageListAdapter.java'
MANUAL = {
    ('ak/signature/PenSettingUtil.kt', 'setupSettingView'): ['full_screen_mark_layout'],
    # MessageListAdapter: every holder is a MessageViewHolder, whose constructor looks up the views
    # of chat_msg_base (the row every message type starts from)
    (MLA, 'MessageViewHolder'): ['chat_msg_base'],
}

# views that shared helpers look up in whatever screen calls them, with the class they cast to
# (ak/im/ui/activity/IBaseActivityImpl.java: setBackText, setRightText)
ANY_SCREEN = {
    'tv_title_back': 'android.widget.TextView',
    'tv_right': 'android.widget.TextView',
}

# classes handed a layout (its id or its inflated view) by code in another file: file -> layouts
EXTRA_USERS = {
    'app/im/ui/view/ImageSelectAdapter.java': ['grid_item'],              # ImageGridViewActivity
    'app/im/ui/view/CardPagerAdapter.java': ['transition_content_layout'],  # TransitionActivity
}

# library view groups that look up children of their own (their ids come with the library)
LIBRARY_CHILDREN = {
    'com.ms.square.android.expandabletextview.ExpandableTextView': [
        ('expandable_text', 'android.widget.TextView'), ('expand_collapse', 'android.widget.ImageButton')],
}

# attributes a view class cannot be inflated without
CLASS_ATTRS = {
    # RecordingAudioAnimView throws unless the line heights and the level are set
    'app.im.ui.view.RecordingAudioAnimView': [
        ('app:audioLineColor', '#FF1E88E5'), ('app:audioLineWidth', '2dp'), ('app:lineInterval', '2dp'),
        ('app:maxLineHeight', '24dp'), ('app:minLineHeight', '4dp'), ('app:level', '1')],
}

# views that several layouts, always inflated together with a shared one, find: they stand once,
# in the shared layout. shared layout -> (ids, layouts inflated with it)
SHARED = {
    'chat_msg_head': (['iv_icon', 'head_layout', 'identification_icon', 'user_identification'],
                      ['chat_msg_base'] + ['chat_msg_%s_%s' % (side, kind) for side in ('recv', 'send') for kind in (
                          'text', 'image', 'audio', 'video', 'file', 'burn', 'card', 'call', 'pure_link', 'vote',
                          'review', 'single_article', 'share_web', 'encrypted', 'unknown', 'dlp', 'red_packet',
                          'sign')]),
    'chat_msg_base': (['iv_msg_select'], ['chat_msg_recv_sign', 'chat_msg_send_sign']),
}


def place(u, pos, ident, t, recv, ctx, add_view, guesses, notes):
    refs, ul, holder, mains = ctx['refs'], ctx['ul'], ctx['holder'], ctx['mains']
    ch = chain(u.scs, pos)
    fn = func_of(ch)
    cls = classes_of(ch)
    src = '%s:%d' % (u.key, u.code.count('\n', 0, pos) + 1)
    targets = None
    how = ''
    rv = None
    if recv:
        rv = re.sub(r'^(?:this|holder|viewHolder|mHolder|it)\.', '', recv)
        rv = re.sub(r'\(\)$', '', rv)
        if rv == 'this':
            rv = None
    # 0. a child of a view the screen found by id: the layout that holds that view
    if rv and rv in ctx['found'] and not var_layouts(u, ctx, rv, pos) \
            and not (fn and rv in param_names(fn, u.kotlin)):
        ctx['deferred'].append((pos, ident, t, ctx['found'][rv], src))
        return
    # decided by hand (see MANUAL): the innermost function or class named there
    for sc in reversed(ch):
        if (u.key, sc.name) in MANUAL and sc.kind in ('func', 'class'):
            for L in MANUAL[(u.key, sc.name)]:
                add_view(L, ident, t, u.path, src + ' manual')
            return
    # 1. a variable assigned the inflated layout, or a parameter that callers pass it in
    if rv and re.fullmatch(r'\w+', rv):
        targets, how = resolve_var(u, ctx, rv, pos)
    # 2. a holder class built from it
    if targets is None:
        for c in cls:
            if c.name in holder:
                targets, how = holder[c.name], 'holder'
                break
    # an activity passed in: its content view
    if targets is None and rv and fn and rv in param_names(fn, u.kotlin):
        pt = declared_type(u, rv, pos, None) or ''
        if pt.endswith('Activity'):
            rv = None
    # a parameter that no caller fills with an inflated layout (a click handler's view, a row of
    # another adapter): only an adapter's own single layout is taken for it
    foreign = bool(targets is None and rv and fn and rv in param_names(fn, u.kotlin)
                   and fn.name not in ROOT_VIEW_FUNCS)
    if foreign and not (len(ul) == 1 and re.search(r'Adapter|Holder', u.key)):
        notes.append('foreign %s (%s, recv %s) at %s; file uses %s' % (ident, t, recv, src, ', '.join(ul)))
        return
    # 3. the class's content view
    if targets is None and (rv is None or rv in ('getView', 'requireView', 'view', 'rootView', 'mRootView',
                                                   'getActivity', 'requireActivity', 'activity', 'mView',
                                                   'contentView', 'mContentView', 'getWindow', 'window',
                                                   'itemView', 'root', 'binding.root', 'binding.getRoot',
                                                   'mBinding.getRoot', 'mBinding.root')):
        for c in cls:
            if c.start in mains:
                targets, how = mains[c.start], 'main'
                break
    # a base class with no content view of its own: the views are its subclasses' (see main)
    if targets is None and rv is None and cls and SUBCLASSES.get(cls[-1].name):
        BASE_LOOKUPS.append((cls[-1].name, ident, t, u.path, src))
        return
    # 4. the only layout of the file
    if targets is None and len(ul) == 1:
        targets, how = set(ul), 'only'
    # 5. nearest earlier reference in the same function
    if targets is None:
        before = [r for r in refs if r[0] < pos and (fn is None or fn.start <= r[0])]
        if before:
            targets, how = {before[-1][1]}, 'near'
        else:
            notes.append('unplaced %s (%s, recv %s) at %s; file uses %s' % (ident, t, recv, src, ', '.join(ul)))
            return
    for L in sorted(targets):
        add_view(L, ident, t, u.path, src + ' ' + how)
        if how in ('near', 'field') or len(targets) > 1:
            guesses[L].append('%s <- %s (%s%s)' % (ident, src, how, ', one of ' + '/'.join(sorted(targets)) if len(targets) > 1 else ''))


# ------------------------------------------------------------------------------------------------
# writing a layout

INSTANTIABLE = {
    'android.view.View': 'View', 'android.view.ViewGroup': 'FrameLayout',
    'android.widget.AdapterView': 'ListView', 'android.widget.AbsListView': 'ListView',
    'android.widget.CompoundButton': 'CheckBox', 'android.widget.AbsSeekBar': 'SeekBar',
    'android.widget.AbsSpinner': 'Spinner', 'android.widget.ViewAnimator': 'ViewFlipper',
    'android.widget.Checkable': 'CheckBox', 'android.widget.ViewGroup': 'FrameLayout',
}
LISTS = ('RecyclerView', 'ListView', 'GridView', 'ExpandableListView', 'ViewPager', 'ViewPager2',
         'WebView', 'SwipeRefreshLayout', 'PullRefreshLayout', 'SmartRefreshLayout', 'ScrollView',
         'NestedScrollView')
TEXTS = ('TextView', 'Button', 'EditText', 'CheckBox', 'RadioButton', 'Switch', 'CheckedTextView',
         'ToggleButton')
IMAGES = ('ImageView', 'ImageButton')


def pick(types, classes):
    """the most derived of the types (each must be an ancestor of it); (fqn, conflict text).
    A class not in the build yet is taken as the more derived one."""
    fqns = [t for t, _ in types if t]
    if not fqns:
        return None, ''
    best = fqns[0]
    conflict = ''
    for f in fqns[1:]:
        if f == best:
            continue
        if best in classes.ancestors(f):
            best = f
        elif f in classes.ancestors(best):
            pass
        elif not classes.exists(f) and best.startswith(FRAMEWORK_PKGS + ('androidx.',)):
            best = f
        elif not classes.exists(best) and f.startswith(FRAMEWORK_PKGS + ('androidx.',)):
            pass
        else:
            conflict = 'types disagree: ' + ', '.join(sorted(set('%s (%s)' % (t, s) for t, s in types)))
    return best, conflict


NOT_VIEWS = {'String', 'Object', 'Integer', 'Boolean', 'Long', 'this', 'Unit', 'Any', 'Int', 'CharSequence'}


def is_view(fqn, classes):
    if classes.exists(fqn):
        return 'android.view.View' in classes.ancestors(fqn)
    simple = fqn.rsplit('.', 1)[-1].split('$')[-1]
    return simple not in NOT_VIEWS and simple[:1].isupper()


def guess_kind(fqn):
    """the framework kind of a class not in the build yet, from its name."""
    n = fqn.rsplit('.', 1)[-1].split('$')[-1]
    for key, kind in (('ListView', 'ListView'), ('GridView', 'GridView'), ('PullDownList', 'ListView'),
                      ('Pager', 'ViewPager'), ('WebView', 'WebView'), ('TextView', 'TextView'),
                      ('CheckBox', 'CheckBox'), ('Button', 'Button'), ('Image', 'ImageView'),
                      ('Img', 'ImageView'), ('Layout', 'FrameLayout'), ('Text', 'TextView')):
        if key in n:
            return kind
    return 'View'


def tag_for(fqn, classes):
    """xml tag for a class; (tag, base simple name for the kind of view)."""
    anc = classes.ancestors(fqn)
    kind = None if classes.exists(fqn) else guess_kind(fqn)
    for a in anc:
        simple = a.rsplit('.', 1)[1]
        if a.startswith(FRAMEWORK_PKGS) or a.startswith('androidx.'):
            kind = simple
            break
    if fqn in INSTANTIABLE:
        return INSTANTIABLE[fqn], INSTANTIABLE[fqn]
    ab = classes.info(fqn)[1]
    if ab:
        for a in anc[1:]:
            if not classes.info(a)[1]:
                return tag_for(a, classes)
    if fqn.startswith(FRAMEWORK_PKGS) and '$' not in fqn:
        return fqn.rsplit('.', 1)[1], kind
    return fqn, kind


def kind_is(kind, classes, fqn, names):
    if kind in names:
        return True
    for a in classes.ancestors(fqn) if fqn else []:
        if a.rsplit('.', 1)[1].split('$')[-1] in names:
            return True
    return False


def view_xml(tag, attrs, indent, children=None):
    pad = '  ' * indent
    if '$' in tag:
        head = 'view class="%s"' % tag
        close = 'view'
    else:
        head, close = tag, tag
    lines = [pad + '<' + head]
    for k, v in attrs:
        lines.append(pad + '    %s="%s"' % (k, v))
    if children:
        lines[-1] += '>'
        out = '\n'.join(lines) + '\n' + ''.join(children) + pad + '</%s>\n' % close
        return out
    lines[-1] += ' />'
    return '\n'.join(lines) + '\n'


def text_for(ident, strings):
    """a string whose name is the view id without its widget prefix or suffix (tv_save, mBtnSave,
    save_btn -> save), or None."""
    snake = camel_to_snake(re.sub(r'^m(?=[A-Z])', '', ident))
    cands = [ident, snake]
    base = re.sub(r'^(?:tv|txt|text|btn|bt|button|lbl|label|et|edit|cb|rb|ck|ll|rl|lan)_', '', snake)
    base = re.sub(r'_(?:tv|txt|text|btn|button|label|lbl|et|view)$', '', base)
    cands += [base, re.sub(r'_(?:txt|tv|btn)$', '', snake)]
    for cand in cands:
        if cand and cand in strings:
            return cand
    return None


DRAFT = ('<!-- Drafted by build/gen-layouts.py from the code that uses this layout; '
         'drop this line when editing it by hand. -->')

def xml_views(path, classes):
    """(root class, {id: (class, ancestor ids)}) of a layout file; includes are followed."""
    import xml.etree.ElementTree as ET
    A = '{http://schemas.android.com/apk/res/android}'
    out = {}

    def cls_of(e):
        tag = e.get('class') if e.tag == 'view' else e.tag
        if '.' not in tag:
            return ANDROID_SIMPLE.get(tag, 'android.view.' + tag)
        return tag

    def walk(e, anc, depth=0):
        if e.tag == 'include':
            lay = e.get('layout', '').split('/')[-1]
            p = os.path.join(LAYOUT_DIR, lay + '.xml')
            if os.path.exists(p) and depth < 5:
                r = ET.parse(p).getroot()
                iid = (e.get(A + 'id') or '').split('/')[-1] or None
                if iid and r.tag != 'merge':
                    r.set(A + 'id', '@+id/' + iid)
                walk(r, anc, depth + 1)
            return
        ident = (e.get(A + 'id') or '').split('/')[-1] or None
        if e.tag != 'merge' and ident:
            out.setdefault(ident, (cls_of(e), anc))
        for c in e:
            walk(c, anc + ((ident,) if ident else ()), depth)

    root = ET.parse(path).getroot()
    walk(root, ())
    return (None if root.tag == 'merge' else cls_of(root)), out


def check(layouts, views, root_types, include, parents, classes):
    """every layout file against what the code needs of it; returns the number of problems."""
    bad = 0
    for L in layouts:
        p = os.path.join(LAYOUT_DIR, L + '.xml')
        if not os.path.exists(p):
            print('%s: no file' % L)
            bad += 1
            continue
        rcls, have = xml_views(p, classes)
        want, _ = pick(root_types.get(L, []), classes)
        if want and rcls and classes.exists(rcls) and want not in classes.ancestors(rcls) and classes.exists(want):
            print('%s: root is %s, the code needs %s' % (L, rcls, want))
            bad += 1
        for ident, types in views.get(L, {}).items():
            need, _ = pick(types, classes)
            if ident not in have:
                print('%s: no view %s (%s)' % (L, ident, need))
                bad += 1
                continue
            got, anc = have[ident]
            if need and classes.exists(got) and classes.exists(need) and need not in classes.ancestors(got):
                print('%s: %s is %s, the code needs %s' % (L, ident, got, need))
                bad += 1
            par = parents.get(L, {}).get(ident)
            if par and par in have and par not in anc:
                print('%s: %s is not inside %s' % (L, ident, par))
                bad += 1
    print('gen-layouts: %d problems in %d layouts' % (bad, len(layouts)))
    return 1 if bad else 0


STACKS = ('ScrollView', 'NestedScrollView', 'HorizontalScrollView', 'FrameLayout', 'SwipeRefreshLayout',
          'CardView', 'PullRefreshLayout', 'CoordinatorLayout', 'DrawerLayout', 'AppBarLayout')


def render(L, roots, vws, incs, rid, classes, strings, parents, full):
    report = []
    root_fqn, conflict = pick(roots, classes)
    if conflict:
        report.append('%s: root %s' % (L, conflict))
    if root_fqn in (None, 'android.view.View', 'android.view.ViewGroup'):
        root_fqn = 'android.widget.LinearLayout'
    rtag, rkind = tag_for(root_fqn, classes)
    if not kind_is(rkind, classes, root_fqn, ('ViewGroup',)) and len(vws) == 1 and not rid:
        # a root that is itself the one view the code finds (e.g. a TextView row found by id)
        only = next(iter(vws))
        fqn, _ = pick(vws[only], classes)
        if fqn and fqn in classes.ancestors(root_fqn):
            rid = only
        elif fqn and root_fqn in classes.ancestors(fqn):
            rid, root_fqn = only, fqn
            rtag, rkind = tag_for(root_fqn, classes)
    kids = collections.defaultdict(list)
    for ident in vws:
        if ident == rid:
            continue
        p, seen = parents.get(ident), {ident}
        while p is not None and p in vws and p not in seen and p != rid:
            seen.add(p)
            p = parents.get(p)
        p = parents.get(ident) if p is None or p == rid else None   # a loop or a missing holder: top level
        if p == rid or p not in vws:
            p = None
        kids[p].append(ident)
    state = {'app': False}

    def info(ident):
        fqn, c = pick(vws[ident], classes)
        if c:
            report.append('%s: %s %s' % (L, ident, c))
        if kids.get(ident) and fqn in ('android.view.View', None):
            fqn = 'android.widget.LinearLayout'
        tag, kind = tag_for(fqn, classes)
        return fqn, tag, kind

    def place_attrs(rel, con, prev):
        """stacks a child below the one before it in a RelativeLayout or ConstraintLayout."""
        if rel:
            return [('android:layout_below', '@id/' + prev)] if prev else []
        if con:
            state['app'] = True
            return [('app:layout_constraintStart_toStartOf', 'parent'),
                    ('app:layout_constraintTop_toBottomOf', '@id/' + prev) if prev
                    else ('app:layout_constraintTop_toTopOf', 'parent')]
        return []

    def emit(ids, depth, fqn, kind, is_root=False):
        """the xml of the children ids inside a container of class fqn."""
        is_ = lambda names: kind_is(kind, classes, fqn, names)
        if ids and (is_(('AdapterView', 'TextView', 'ImageView', 'ViewPager')) or not is_(('ViewGroup',))):
            report.append('%s: %s cannot hold %s' % (L, fqn, ', '.join(ids)))
        rel, con = is_(('RelativeLayout',)), is_(('ConstraintLayout',))
        wrap = is_(STACKS) and len(ids) > 1
        lin = is_(('LinearLayout',)) or wrap
        d = depth + 1 if wrap else depth
        out = []
        prev = None
        for ident in ids:
            if ident in incs and incs[ident]:
                attrs = [('android:id', '@+id/' + ident), ('layout', '@layout/' + incs[ident]),
                         ('android:layout_width', 'match_parent'), ('android:layout_height', 'wrap_content')]
                attrs += place_attrs(rel and not wrap, con and not wrap, prev)
                out.append(view_xml('include', attrs, d))
                prev = ident
                continue
            cf, tag, ck = info(ident)
            attrs = [('android:id', '@+id/' + ident)]
            has_kids = bool(kids.get(ident))
            c_is = lambda names: kind_is(ck, classes, cf, names)
            is_list = c_is(LISTS)
            if c_is(IMAGES):
                attrs += [('android:layout_width', '40dp'), ('android:layout_height', '40dp')]
            elif is_list:
                attrs += [('android:layout_width', 'match_parent')]
                if lin and not has_kids and full:
                    attrs += [('android:layout_height', '0dp'), ('android:layout_weight', '1')]
                else:
                    attrs += [('android:layout_height', 'wrap_content' if has_kids else '200dp')]
            elif c_is(('EditText',)):
                attrs += [('android:layout_width', 'match_parent'), ('android:layout_height', 'wrap_content')]
            elif c_is(TEXTS):
                attrs += [('android:layout_width', 'wrap_content'), ('android:layout_height', 'wrap_content')]
            elif c_is(('ViewGroup',)):
                attrs += [('android:layout_width', 'match_parent'), ('android:layout_height', 'wrap_content')]
            elif tag == 'View':
                attrs += [('android:layout_width', 'match_parent'), ('android:layout_height', '1dp')]
            else:
                attrs += [('android:layout_width', 'wrap_content'), ('android:layout_height', 'wrap_content')]
            if c_is(('LinearLayout',)):
                attrs.append(('android:orientation', 'vertical'))
            if c_is(TEXTS):
                st = text_for(ident, strings)
                if st:
                    attrs.append(('android:hint' if c_is(('EditText',)) else 'android:text', '@string/' + st))
            attrs += place_attrs(rel and not wrap, con and not wrap, prev)
            for a in CLASS_ATTRS.get(cf, []):
                attrs.append(a)
                state['app'] = state['app'] or a[0].startswith('app:')
            if c_is(('ViewStub',)):
                report.append('%s: %s is a ViewStub (needs android:layout?)' % (L, ident))
            inner = emit(kids[ident], d + 1, cf, ck) if has_kids else None
            out.append(view_xml(tag, attrs, d, inner))
            prev = ident
        if wrap:
            scroll = is_(('ScrollView', 'NestedScrollView', 'HorizontalScrollView'))
            out = [view_xml('LinearLayout', [('android:layout_width', 'match_parent'),
                                             ('android:layout_height', 'match_parent' if is_root and full and not scroll else 'wrap_content'),
                                             ('android:orientation', 'vertical')], depth, out)]
        return out

    children = emit(kids[None], 1, root_fqn, rkind, True)
    rattrs = [('xmlns:android', 'http://schemas.android.com/apk/res/android')]
    if state['app']:
        rattrs.append(('xmlns:app', 'http://schemas.android.com/apk/res-auto'))
    if rid:
        rattrs.append(('android:id', '@+id/' + rid))
    rattrs += [('android:layout_width', 'match_parent'),
               ('android:layout_height', 'match_parent' if full else 'wrap_content')]
    if kind_is(rkind, classes, root_fqn, ('LinearLayout',)):
        rattrs.append(('android:orientation', 'vertical'))
    body = view_xml(rtag, rattrs, 0, children or None)
    return '<?xml version="1.0" encoding="utf-8"?>\n' + DRAFT + '\n' + body, report


if __name__ == '__main__':
    main()
