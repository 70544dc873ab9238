#!/usr/bin/env python3
"""Generates src/main/res from the id-holder classes and the code that uses them.

    python3 build/gen-res.py            # write public.xml, ids.xml and every missing resource
    python3 build/gen-res.py --holders  # also write the missing holder classes (never overwrites)
    python3 build/gen-res.py --list TYPE   # print the TYPE resources the code needs (name, id)
    python3 build/gen-res.py --layouts  # also list the layouts that have no file yet: name, id, users

What it does:
- reads every holder class (build/resscan.py) and finds the holder fields and `R.type.name`
  references that the code outside the holders uses (plus every `R.x.y` a holder itself names,
  the attrs of the styleable arrays, the arrays of MiscIds, and the `@type/name` references of the
  layouts in res/layout/);
- public.xml: one <public> line per needed resource that a holder pins, at the holder's value
  (attr written as 0x7f01..., anim as 0x7f04...: build/fix-types.py swaps them after aapt).
  A layout gets its line only once res/layout/NAME.xml exists (aapt rejects a public name with no
  definition) or when a library defines it;
- ids.xml: every needed id, as <item type="id">;
- names that a library (target/aars/*/*/res) defines get only their <public> line, never a copy
  (the first -S wins in aapt, so a copy would replace the library's own);
- every other needed resource that src/main/res lacks is added: a string from its name, a
  colour, a dimension, an attr, a style, an anim, a raw file, a drawable placeholder (one solid
  shape; selectors with distinct pressed/checked colours; a small PNG where the code needs a
  bitmap). Entries already in src/main/res are kept as they are, so hand edits survive a rerun.
Run it after a build has unpacked the AARs (target/aars), and again after holders or layouts
change.
"""
import os, re, sys, collections, struct, zlib, wave
import xml.etree.ElementTree as ET

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import resscan
from resscan import ROOT, read_holders, pinned_values, scan_uses

RES = os.path.join(ROOT, 'src/main/res')
VALUES = os.path.join(RES, 'values')
AARS = os.path.join(ROOT, 'target/aars')

# Holder classes the code names; the type of each one's fields (for writing the class).
HOLDERS = {
    'app.im.ResourceIds2': 'layout', 'app.im.LayoutIds': 'layout',
    'app.im.LayoutResources': 'layout', 'app.im.LayoutResourceIds': 'layout',
    'app.im.LayoutRes2': 'layout', 'app.im.ResourceLayouts': 'layout',
    'codec.ProgressLayouts': 'layout',
    'app.im.StringResources': 'string', 'codec.StringResIds2': 'string',
    'res.StringResIds': 'string', 'res.ModuleStringIds': 'string', 'res.StringIds': 'string',
    'app.im.DrawableResources': 'drawable', 'app.im.DrawableRes2': 'drawable',
    'app.im.DrawableResourceIds': 'drawable', 'app.im.DrawableRes': 'drawable',
    'app.im.IdRes2': 'id', 'app.im.ViewIds': 'id', 'app.im.ViewResourceIds': 'id',
    'app.im.IdResourceIds': 'id', 'app.im.ViewIdResources': 'id', 'codec.ProgressIds': 'id',
    'app.im.ColorResourceIds': 'color', 'app.im.ColorResources': 'color',
    'app.im.StyleResources': 'style', 'app.im.RawResources': 'raw',
}
HOLDER_DOC = {
    'layout': 'Layout resource ids',
    'string': 'String resource ids',
    'drawable': 'Drawable resource ids',
    'id': 'View ids',
    'color': 'Color resource ids',
    'style': 'Style resource ids',
    'raw': 'Raw resource ids',
}

SWAP = {0x01: 0x04, 0x04: 0x01}   # anim <-> attr, see build/fix-types.py


# ---------------------------------------------------------------------------------------------
# what the libraries define

def library_resources():
    """set of (type, name) defined by the AARs' res/ folders."""
    out = set()
    if not os.path.isdir(AARS):
        sys.exit('gen-res: run a build first (target/aars holds the unpacked AARs)')
    for scope in os.listdir(AARS):
        sd = os.path.join(AARS, scope)
        if not os.path.isdir(sd):
            continue
        for lib in os.listdir(sd):
            res = os.path.join(sd, lib, 'res')
            if not os.path.isdir(res):
                continue
            for folder in os.listdir(res):
                t = folder.split('-')[0]
                fd = os.path.join(res, folder)
                for f in os.listdir(fd):
                    if t == 'values':
                        try:
                            root = ET.parse(os.path.join(fd, f)).getroot()
                        except ET.ParseError:
                            continue
                        for e in root:
                            vt = value_type(e)
                            if vt:
                                out.add((vt, e.get('name')))
                            if e.tag == 'declare-styleable':
                                for a in e.findall('attr'):
                                    n = a.get('name')
                                    if not n.startswith('android:'):
                                        out.add(('attr', n))
                    else:
                        out.add((t, f.split('.')[0]))
    return out


def value_type(e):
    t = e.tag
    if t == 'item':
        return e.get('type')
    if t in ('string-array', 'integer-array', 'array'):
        return 'array'
    if t == 'declare-styleable' or t == 'eat-comment' or t == 'public' or not isinstance(t, str):
        return None
    if t == 'attr' and e.get('name', '').startswith('android:'):
        return None
    return t


def own_resources():
    """(type, name) -> path, for everything src/main/res defines now."""
    out = {}
    for folder in sorted(os.listdir(RES)) if os.path.isdir(RES) else []:
        t = folder.split('-')[0]
        fd = os.path.join(RES, folder)
        for f in sorted(os.listdir(fd)):
            p = os.path.join(fd, f)
            if t == 'values':
                if f == 'public.xml':
                    continue
                for e in ET.parse(p).getroot():
                    vt = value_type(e)
                    if vt:
                        out[(vt, e.get('name'))] = p
            else:
                out[(t, f.split('.')[0])] = p
    return out


# ---------------------------------------------------------------------------------------------
# what the code needs

USERS = collections.defaultdict(set)   # (type, name) -> files of src/main/java that use it


def needed():
    """Returns (need, holders, pins, uses, attr_names):
    need: (type, name) -> pinned value or None."""
    holders = read_holders()
    pins = pinned_values(holders)
    known = set(holders) | set(HOLDERS) | set(resscan.ALIASES)
    uses, ruses = scan_uses(holders, known)
    USERS.clear()
    for (fqn, member), files in uses.items():
        h = holders.get(resscan.ALIASES.get(fqn, fqn))
        if h is not None and member in h.fields:
            t, rn, _ = h.fields[member]
        elif fqn in HOLDERS:
            t, rn = HOLDERS[fqn], member
        else:
            continue
        USERS[(t, rn)].update(files)
    for k, files in ruses.items():
        USERS[k].update(files)
    need = {}

    def add(t, n, v=None):
        if v is None:
            v = pins.get(t, {}).get(n)
        old = need.get((t, n))
        assert old is None or v is None or old == v, (t, n, old, v)
        need[(t, n)] = v if v is not None else old

    for (fqn, member), files in uses.items():
        fqn = resscan.ALIASES.get(fqn, fqn)
        h = holders.get(fqn)
        if h is not None:
            if member in h.fields:
                t, rn, v = h.fields[member]
                add(t, rn, v)
            elif member in h.arrays or member in h.indices:
                pass
            else:
                print('gen-res: %s.%s is used but not declared (%s)' % (fqn, member, ', '.join(sorted(files))))
        elif fqn in HOLDERS:
            add(HOLDERS[fqn], member)
    for (t, n) in ruses:
        add(t, n)
    for h in holders.values():       # R.x.y named by a holder must exist for it to compile
        for t, rn, v in h.fields.values():
            if v is None:
                add(t, rn)
    for n, v in holders['app.im.MiscIds'].fields.items():
        add('array', n, v[2])
    attr_names = styleable_attr_names(holders, pins)
    for v, n in attr_names.items():
        add('attr', n, v)
    for t, n in layout_references():
        add(t, n)
    return need, holders, pins, uses, attr_names


def styleable_attr_names(holders, pins):
    """attr id -> name, for every app attr in the styleable arrays. Names come from the attr
    holders, else from the index constants (Styleable_name = index)."""
    by_value = {v: n for n, v in pins.get('attr', {}).items()}
    names = {}
    for fqn in ('app.im.StyleableIds', 'codec.AttrAndStyleableIds'):
        h = holders[fqn]
        for arr, ids in h.arrays.items():
            for v in ids:
                if isinstance(v, int) and v in by_value:
                    names[v] = by_value[v]
            for idx_name, i in h.indices.items():
                if not idx_name.startswith(arr + '_'):
                    continue
                rest = idx_name[len(arr) + 1:]
                if rest.startswith('android_') or i >= len(ids) or not isinstance(ids[i], int):
                    continue
                # the longest styleable name that prefixes this index constant owns it
                owner = max((a for a in h.arrays if idx_name.startswith(a + '_')), key=len)
                if owner != arr:
                    continue
                v = ids[i]
                if v not in names:
                    names[v] = rest
                elif names[v] != rest and v not in by_value:
                    print('gen-res: attr 0x%x named both %s and %s' % (v, names[v], rest))
            for v in ids:
                if isinstance(v, int) and v not in names:
                    print('gen-res: attr 0x%x of %s.%s has no name' % (v, fqn, arr))
    seen = {}
    for v, n in names.items():
        assert n not in seen, ('two attr ids for one name', n, hex(v), hex(seen[n]))
        seen[n] = v
    return names


REF = re.compile(r'@(?:\+)?(string|color|dimen|drawable|style|id|anim|array|mipmap|raw|layout)/([\w.]+)')


def layout_references():
    """(type, name) referenced with @type/name from res/layout*/ (and drawable/color/anim XML)."""
    out = set()
    if not os.path.isdir(RES):
        return out
    for folder in os.listdir(RES):
        if folder.split('-')[0] not in ('layout', 'drawable', 'color', 'anim', 'menu', 'values'):
            continue
        fd = os.path.join(RES, folder)
        for f in os.listdir(fd):
            if not f.endswith('.xml') or f == 'public.xml':
                continue
            text = open(os.path.join(fd, f), encoding='utf-8').read()
            for m in REF.finditer(text):
                if m.group(0).startswith('@android:'):
                    continue
                start = m.start()
                if start > 0 and text[start - 1] == ':':
                    continue
                out.add((m.group(1), m.group(2)))
    return out



# ---------------------------------------------------------------------------------------------
# strings: text from the name, placeholders where the code passes format arguments

STRREF = re.compile(r'(?<![\w.])(?:StringResourceIds|StringResources|StringResIds2?|ModuleStringIds|StringIds|StringRes2|R\.string)\.(\w+)')
GETTERS = {'getString', 'getStrByResId', 'generateGroupTipsContent'}


def enclosing_call(s, p):
    """position of the '(' that encloses p, or -1."""
    depth = 0
    i = p - 1
    while i >= 0:
        c = s[i]
        if c in ')]}':
            depth += 1
        elif c in '([{':
            if depth == 0:
                return i if c == '(' else -1
            depth -= 1
        elif c == ';':
            return -1
        i -= 1
    return -1

def call_args(s, op):
    """args (start,end) of the call whose '(' is at op; and the index of ')'."""
    depth = 0; args = []; start = op + 1; i = op + 1; instr = None
    while i < len(s):
        c = s[i]
        if instr:
            if c == '\\': i += 2; continue
            if c == instr: instr = None
        elif c in '"\'':
            instr = c
        elif c in '([{':
            depth += 1
        elif c in ')]}':
            if depth == 0:
                if s[start:i].strip(): args.append((start, i))
                return args, i
            depth -= 1
        elif c == ',' and depth == 0:
            args.append((start, i)); start = i + 1
        i += 1
    return args, len(s)

def func_name(s, op):
    m = re.search(r'([\w]+)\s*(?:<[^<>]*>)?\s*$', s[:op])
    return m.group(1) if m else ''

def format_args(code):
    """name -> number of format arguments the code passes with that string."""
    out = collections.defaultdict(int)
    for m in STRREF.finditer(code):
        name = m.group(1); p = m.start()
        op = enclosing_call(code, p)
        if op < 0: continue
        fn = func_name(code, op)
        args, cp = call_args(code, op)
        idx = next((k for k, (a, b) in enumerate(args) if a <= p < b), None)
        if idx is None: continue
        n = 0
        if fn in GETTERS:
            rest = [code[a:b].strip() for a, b in args[idx + 1:]]
            if fn == 'generateGroupTipsContent':
                rest = [r for r in rest if r != 'null']
            n = len(rest)
            if n == 0:
                # String.format(getString(..), a, b) or getString(..).format(a)
                tail = code[cp + 1:cp + 40]
                km = re.match(r'\s*\.format\(', tail)
                if km:
                    a2, _ = call_args(code, cp + 1 + km.end() - 1)
                    n = len(a2)
                else:
                    op2 = enclosing_call(code, op - len(fn) if fn else op)
                    if op2 >= 0 and func_name(code, op2) == 'format':
                        a2, _ = call_args(code, op2)
                        k2 = next((k for k, (a, b) in enumerate(a2) if a <= p < b), None)
                        if k2 is not None:
                            n = len(a2) - k2 - 1
        out[name] = max(out[name], n)
    return out


def all_format_args():
    tot = collections.defaultdict(int)
    for p in resscan.source_files():
        code = resscan.strip_comments(open(p, encoding='utf-8').read())
        for k, v in format_args(code).items():
            tot[k] = max(tot[k], v)
    return tot


ABBR = {
 'pls':'please','plz':'please','msg':'message','msgs':'messages','pwd':'password','cfm':'confirm','btn':'','txt':'','tv':'','et':'',
 'succ':'succeeded','num':'number','info':'info','mem':'member','mems':'members','org':'organization','orgs':'organizations',
 'desc':'description','des':'description','img':'image','imgs':'images','pic':'picture','pics':'pictures','vid':'video',
 'conf':'conference','ver':'version','dev':'device','del':'delete','sel':'select','cnt':'count','sms':'SMS','qr':'QR',
 'id':'ID','ip':'IP','url':'URL','ok':'OK','pin':'PIN','ca':'CA','dlp':'DLP','sn':'SN','voip':'VoIP','api':'API','app':'app',
 'abkey':'ABKey','akey':'AKey','asim':'ASIM','asimid':'ASIM ID','bot':'bot','dlg':'dialog','tip':'tip','tips':'tips',
 'cancle':'cancel','comlaint':'complaint','submint':'submit','waitting':'waiting','preson':'person','destory':'destroy',
 'messag':'message','confim':'confirm','eidt':'edit','updateing':'updating','initing':'initializing','lookfor':'look for',
 'modifydevicename':'modify device name','setname':'set name','notbind':'not bound','downing':'downloading','activited':'activated',
 'unline':'offline','chech':'check','suport':'support','cannt':'cannot','accessiable':'accessible','outtime':'timed out',
 'isusing':'is using','mediarecode':'media recorder','inviteing':'inviting','changeing':'changing','deling':'deleting','desing':'designing',
 'smscode':'SMS code','securityphone':'security phone','gname':'group name','gnickname':'group nickname','checknet':'checking network',
 'unstablechat':'unstable chat','unstablemessage':'unstable message','mucroom':'group','customerservice':'customer service','customeservice':'customer service',
 'byme':'by me','et':'','iv':'','ll':'','rl':'','xx':'%s','ing':'', 'warnning':'warning','safetycard':'safety card',
}
def words(name):
    n = re.sub(r'([a-z0-9])([A-Z])', r'\1_\2', name)
    return [w for w in n.split('_') if w]
DROP_FIRST = {'lng', 'str', 'ylt', 'tv', 'txt', 'et', 'akc'}
DROP_LAST = {'hint', 'tips', 'tip', 'toast', 'txt', 'str', 'text', 'title'}


def auto_text(name, nargs):
    """Plain English from the resource name (an editor improves it in strings.xml)."""
    ws = words(name)
    m = re.fullmatch(r'lng_error_(\d+)', name)
    if m:
        return 'Error %s' % m.group(1)
    while len(ws) > 1 and ws[0].lower() in DROP_FIRST:
        ws.pop(0)
    while len(ws) > 2 and ws[-1].lower() in DROP_LAST | {str(i) for i in range(100)} or (len(ws) > 1 and ws[-1].isdigit()):
        ws.pop()
    out = []
    for w in ws:
        lw = w.lower()
        if lw in ABBR:
            r = ABBR[lw]
            if r: out.append(r)
        else:
            out.append(w if not w.isupper() or len(w)<=1 else w)
    # placeholders: 'x' tokens
    k = 0
    res = []
    for w in out:
        if w in ('x', '%s') and k < nargs:
            k += 1; res.append('%%%d$s' % k)
        elif w == 'x' or w == '%s':
            continue
        else:
            res.append(w)
    while k < nargs:
        k += 1
        res.append(('%%%d$s' % k) if not res or k > 1 else ': %1$s')
    s = ' '.join(res).replace(' : ', ': ')
    s = s[:1].upper() + s[1:] if s else name
    return s


def xml_text(s):
    s = s.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')
    s = s.replace('\\', '\\\\').replace("'", "\\'").replace('"', '\\"')
    if s[:1] in '@?':
        s = '\\' + s
    return s


# ---------------------------------------------------------------------------------------------
# colours and dimensions from the name

PALETTE = ['#1E88E5', '#43A047', '#E53935', '#FB8C00', '#8E24AA', '#00897B', '#3949AB', '#6D4C41',
           '#D81B60', '#7CB342', '#039BE5', '#F4511E', '#5E35B1', '#546E7A', '#C0CA33', '#00ACC1']
NAMED = [('transparent', '#00000000'), ('lightgray', '#D3D3D3'), ('lightgrey', '#D3D3D3'),
         ('white', '#FFFFFF'), ('black', '#000000'), ('red', '#E53935'), ('green', '#43A047'),
         ('blue', '#1E88E5'), ('yellow', '#FBC02D'), ('orange', '#FB8C00'), ('purple', '#8E24AA'),
         ('pink', '#EC407A'), ('gray', '#9E9E9E'), ('grey', '#9E9E9E'), ('gold', '#FFC107'),
         ('brown', '#795548'), ('cyan', '#00ACC1')]
ROLE = [('divider', '#E0E0E0'), ('line', '#E0E0E0'), ('hint', '#999999'), ('disable', '#BDBDBD'),
        ('unpress', '#FFFFFF'), ('press', '#D6D6D6'), ('shadow', '#33000000'), ('mask', '#80000000'),
        ('bg', '#F5F5F5'), ('background', '#F5F5F5'), ('title', '#222222'), ('text', '#333333'),
        ('txt', '#333333'), ('theme', '#1E88E5'), ('main', '#1E88E5'), ('primary', '#1E88E5'),
        ('accent', '#FF4081'), ('link', '#1565C0'), ('error', '#E53935'), ('warn', '#FB8C00')]


def palette(name):
    return PALETTE[zlib.crc32(name.encode()) % len(PALETTE)]


def color_for(name):
    ws = [w.lower() for w in words(name)]
    state = None
    for w in ws:
        if w in ('pressed', 'clicked', 'press'):
            state = 'pressed'
        elif w in ('selected', 'sel', 'checked'):
            state = 'selected'
    if state:
        rest = '_'.join(w for w in ws if w not in ('pressed', 'clicked', 'press', 'selected', 'sel', 'checked'))
        base = base_color(rest or 'gray')
        if state == 'pressed':
            return darker(base) if base.upper() not in ('#FFFFFF', '#80FFFFFF') else '#D6D6D6'
        return '#1E88E5' if base.upper() != '#1E88E5' else '#1565C0'
    return base_color(name)


def base_color(name):
    ws = [w.lower() for w in words(name)]
    greyish = any(k in w for w in ws for k in ('gray', 'grey', 'black', 'white'))
    for w in ws:                                   # gray959595, white_ee, black_33, gray_d8
        m = re.fullmatch(r'[a-z]*?([0-9a-f]{6})', w)
        if m and (len(ws) > 1 or w != m.group(1)):
            return '#' + m.group(1).upper()
        if greyish and len(ws) > 1 and re.fullmatch(r'[0-9a-f]{2}', w) and w not in ('bg',):
            return '#' + (w * 3).upper()
    if any(w in ('transparent', 'trans', 'tra') or w.startswith('transparent') for w in ws):
        if 'absolute' in ws or ws == ['transparent'] or ws == ['trans'] or 'color' in ws:
            return '#00000000'
        for k, v in (('black', '#80000000'), ('white', '#80FFFFFF'), ('gray', '#809E9E9E'), ('grey', '#809E9E9E')):
            if k in ws:
                return v
        m = next((w for w in ws if w.isdigit()), None)
        if m:
            return '#%02X000000' % (int(m) * 255 // 100)
        return '#80000000'
    for w in ws:
        for k, v in NAMED:
            if k in w and not (k == 'red' and w not in ('red', 'lightred', 'pinkred')) and not (k == 'gold' and w != 'gold'):
                if 'dark' in w or 'deep' in w or 'dark' in ws or 'deep' in ws:
                    return darker(v) if v != '#000000' else '#000000'
                if 'light' in w or 'light' in ws:
                    return lighter(v)
                return v
    for w in ws:
        for k, v in ROLE:
            if w == k:
                return v
    return palette(name)


def lighter(c):
    h = c.lstrip('#')[-6:]
    parts = [int(h[i:i + 2], 16) for i in (0, 2, 4)]
    return '#' + ''.join('%02X' % (x + (255 - x) * 6 // 10) for x in parts)


def darker(c):
    h = c.lstrip('#')
    a, rgb = (h[:2], h[2:]) if len(h) == 8 else ('', h)
    parts = [max(0, int(rgb[i:i + 2], 16) * 7 // 10) for i in (0, 2, 4)]
    return '#' + a + ''.join('%02X' % x for x in parts)


def dimen_for(name):
    ws = [re.sub(r'\d+$', '', w.lower()) for w in words(name)]
    n = '_' + '_'.join(ws) + '_'
    spacing = any(w in ('margin', 'padding', 'space', 'spacing', 'gap', 'interval', 'offset', 'offsetx',
                        'offsety', 'ml', 'mr', 'mt', 'mb', 'pl', 'pr', 'pt', 'pb', 'inset', 'extra', 'pd',
                        'lr', 'l', 'r') for w in ws)
    if re.search(r'_(text|txt|font)_?size_|_ts_|textsize|txt_size|text_size', n) or (('txt' in ws or 'text' in ws) and 'size' in ws):
        return '17sp' if 'title' in ws else '14sp'
    if any(w in ws for w in ('divider', 'divier', 'stroke', 'border', 'line')) and not spacing:
        return '1dp'
    if any(w in ws for w in ('radius', 'corner', 'corners')):
        return '6dp'
    if spacing:
        return '8dp'
    if 'diameter' in ws:
        return '56dp'
    big = 'max' in ws
    if any(w in ws for w in ('wh', 'icon', 'avatar', 'iv', 'img', 'image')):
        return '160dp' if big else '40dp'
    if any(w in ws for w in ('height', 'h', 'heigh')):
        return '48dp'
    if any(w in ws for w in ('width', 'w')):
        return '240dp' if big else ('80dp' if 'min' in ws else '120dp')
    if 'size' in ws:
        return '24dp'
    return '16dp'


def attr_format(name):
    ws = [w.lower() for w in words(name)]
    low = name.lower()
    if 'color' in low or 'colors' in ws:
        return 'color|reference'
    if any(w in ws for w in ('drawable', 'src', 'icon', 'style', 'layout', 'theme')) or low.endswith('drawable') or low.endswith('style'):
        return 'reference'
    if any(w in low for w in ('size', 'width', 'height', 'radius', 'margin', 'padding', 'offset',
                              'space', 'interval', 'inset', 'translation', 'elevation', 'dx', 'dy')):
        return 'dimension|reference'
    if any(w in ws for w in ('enable', 'enabled', 'exist', 'visible', 'visibility', 'use', 'show')) or low.startswith('is') or low.endswith('enable') or low.endswith('enabled'):
        return 'boolean'
    if any(w in low for w in ('duration', 'count', 'length', 'level', 'lines', 'max', 'current', 'columns',
                              'rows', 'time', 'amount', 'type', 'mode', 'flag', 'gravity', 'alpha', 'scale',
                              'degree', 'ratio', 'multiplier', 'aspect', 'angle', 'center')):
        return None                    # numbers and enums: any type
    if any(w in ws for w in ('text', 'hint', 'title', 'on', 'off')):
        return 'string|reference'
    return None


# ---------------------------------------------------------------------------------------------
# files

SHAPE = '''<?xml version="1.0" encoding="utf-8"?>
<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="%s">
  <solid android:color="%s"/>%s
</shape>
'''
SELECTOR = '''<?xml version="1.0" encoding="utf-8"?>
<selector xmlns:android="http://schemas.android.com/apk/res/android">
%s</selector>
'''
ANIM_LIST = '''<?xml version="1.0" encoding="utf-8"?>
<animation-list xmlns:android="http://schemas.android.com/apk/res/android" android:oneshot="false">
%s</animation-list>
'''
BITMAP_DRAWABLES = {'app_logo', 'fingerlight'}   # decoded with BitmapFactory by the code


def inline_shape(shape, color, size, indent='    '):
    sz = '\n%s  <size android:width="%s" android:height="%s"/>' % (indent, size, size) if size else ''
    return ('%s<shape android:shape="%s">\n%s  <solid android:color="%s"/>%s\n%s</shape>\n'
            % (indent, shape, indent, color, sz, indent))


BACKGROUNDISH = ('bg', 'background', 'shape', 'frame', 'button', 'btn', 'radius', 'clickable', 'line',
                 'divider', 'bubble', 'corner', 'solid', 'border', 'stroke', 'tips', 'banner', 'rect',
                 'rectangle', 'dialog', 'layout', 'write')
OFFISH = ('unselect', 'unselected', 'unse', 'unchose', 'unchecked', 'disable', 'disabled', 'no', 'off',
          'gray', 'grey', 'empty', 'default')


def drawable_file(name):
    """(extension, bytes) of a placeholder for drawable NAME: one solid shape, or a selector or
    frame animation of such shapes; a PNG where the code decodes it as a bitmap."""
    ws = [w.lower() for w in words(name)]
    plain = '_'.join(w for w in ws if not w.isdigit())
    if name in BITMAP_DRAWABLES:
        return 'png', png(48, 48, color_rgb(palette(name)))
    backgroundish = any(w in BACKGROUNDISH for w in ws)
    size = None if backgroundish else '24dp'
    if 'dot' in ws or 'point' in ws:
        size = '8dp'
    shape = 'oval' if any(w in ws for w in ('dot', 'circle', 'oval', 'round', 'avatar', 'point')) else 'rectangle'
    if any(w in OFFISH for w in ws) and not any(w in ('selected', 'checked') for w in ws):
        base = '#BDBDBD' if 'white' not in ws else '#EEEEEE'
    else:
        base = color_for(plain)
        if base == palette(plain):          # no colour in the name: numbered variants differ
            base = palette(name)
    if 'anim' in ''.join(ws) or 'loading' in ws or 'progress' in ws:
        frames = ''
        for c in (base, darker(base), darker(darker(base))):
            frames += '  <item android:duration="150">\n' + inline_shape(shape, c, size or '24dp', '    ') + '  </item>\n'
        return 'xml', (ANIM_LIST % frames).encode()
    if 'selector' in ws or 'sel' in ws or 'checkbox' in ws or 'switch' in ws or name.endswith('_state'):
        items = ''
        for state, c in (('android:state_pressed="true"', darker(base) if base.upper() != '#FFFFFF' else '#D6D6D6'),
                         ('android:state_checked="true"', '#43A047' if base != '#43A047' else '#1E88E5'),
                         ('android:state_selected="true"', '#FB8C00' if base != '#FB8C00' else '#8E24AA'),
                         ('android:state_enabled="false"', '#BDBDBD'),
                         ('', base)):
            items += '  <item%s>\n' % ((' ' + state) if state else '') + inline_shape(shape, c, size, '    ') + '  </item>\n'
        return 'xml', (SELECTOR % items).encode()
    extra = '\n  <size android:width="%s" android:height="%s"/>' % (size, size) if size else ''
    if shape == 'rectangle' and any(w in ws for w in ('radius', 'corner', 'round', 'bubble', 'btn', 'button', 'dialog')):
        extra += '\n  <corners android:radius="6dp"/>'
    return 'xml', (SHAPE % (shape, base, extra)).encode()


def color_rgb(c):
    h = c.lstrip('#')[-6:]
    return tuple(int(h[i:i + 2], 16) for i in (0, 2, 4))


def png(w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def wav_bytes(freq):
    import io, math
    buf = io.BytesIO()
    w = wave.open(buf, 'wb')
    w.setnchannels(1); w.setsampwidth(2); w.setframerate(8000)
    frames = b''.join(struct.pack('<h', int(6000 * math.sin(2 * math.pi * freq * i / 8000))) for i in range(800))
    w.writeframes(frames)
    w.close()
    return buf.getvalue()


def anim_file(name):
    ws = words(name.lower())
    x = 'xmlns:android="http://schemas.android.com/apk/res/android"'
    d = 'android:duration="250"'
    if any(k in w for w in ws for k in ('alpha', 'fade', 'show', 'hidden', 'hide', 'dialog', 'disappear')):
        out = any(k in w for w in ws for k in ('out', 'hidden', 'hide', 'exit', 'disappear'))
        body = '<alpha %s %s android:fromAlpha="%s" android:toAlpha="%s"/>' % (
            x, d, '1.0' if out else '0.0', '0.0' if out else '1.0')
    elif 'rotate' in ws or 'loading' in ws:
        body = ('<rotate %s android:duration="800" android:fromDegrees="0" android:toDegrees="360" '
                'android:pivotX="50%%" android:pivotY="50%%" android:repeatCount="infinite"/>' % x)
    else:
        fx = fy = tx = ty = '0%'
        if 'right' in ws:
            if 'out' in ws or 'exit' in ws:
                tx = '100%'
            else:
                fx = '100%'
        elif 'left' in ws:
            if 'out' in ws or 'exit' in ws:
                tx = '-100%'
            else:
                fx = '-100%'
        elif 'down' in ws or ('bottom' in ws and ('out' in ws or 'exit' in ws)):
            ty = '100%'
        elif 'up' in ws or 'bottom' in ws or 'in' in ws or 'enter' in ws:
            fy = '100%'
        elif 'remain' in ws:
            pass
        body = ('<translate %s %s android:fromXDelta="%s" android:toXDelta="%s" android:fromYDelta="%s" '
                'android:toYDelta="%s"/>' % (x, d, fx, tx, fy, ty))
    return '<?xml version="1.0" encoding="utf-8"?>\n' + body + '\n'


STYLES = {
    'AppTheme': ('Theme.AppCompat.Light.NoActionBar', [
        ('colorPrimary', '#1E88E5'), ('colorPrimaryDark', '#1565C0'), ('colorAccent', '#FF4081')]),
    'AnimBottom': (None, [('android:windowEnterAnimation', '@anim/slide_in_bottom'),
                          ('android:windowExitAnimation', '@anim/slide_out_bottom')]),
    'popwindow_anim_style': (None, [('android:windowEnterAnimation', '@anim/popshow_anim'),
                                    ('android:windowExitAnimation', '@anim/pophidden_anim')]),
    'anim_popup_dir': (None, [('android:windowEnterAnimation', '@anim/slide_in_bottom'),
                              ('android:windowExitAnimation', '@anim/slide_out_bottom')]),
    'CommonDialog': ('Theme.AppCompat.Light.Dialog', [
        ('windowNoTitle', 'true'), ('android:windowBackground', '@android:color/transparent'),
        ('android:backgroundDimEnabled', 'true')]),
    'CaptchaPopupDialog': ('Theme.AppCompat.Light.Dialog', [
        ('windowNoTitle', 'true'), ('android:windowBackground', '@android:color/transparent'),
        ('android:windowAnimationStyle', '@style/CaptchaPopupAnimation')]),
    'CaptchaPopupAnimation': (None, [('android:windowEnterAnimation', '@anim/captcha_dialog_in'),
                                     ('android:windowExitAnimation', '@anim/captcha_dialog_out')]),
    'bolaa_dialog': ('Theme.AppCompat.Light.Dialog', [('windowNoTitle', 'true')]),
    'DialogLayout': (None, [('android:orientation', 'vertical'), ('android:padding', '16dp'),
                            ('android:background', '#FFFFFF')]),
    'FragmentThemeDark': ('Theme.AppCompat.NoActionBar', []),
    'Transparent': ('Theme.AppCompat.Light.NoActionBar', [
        ('android:windowIsTranslucent', 'true'), ('android:windowBackground', '@android:color/transparent'),
        ('android:windowNoTitle', 'true')]),
}


# ---------------------------------------------------------------------------------------------
# values files: keep what is there, add what is missing

def load_values(path):
    """name -> element (the file's own entries), in file order."""
    if not os.path.exists(path):
        return collections.OrderedDict()
    out = collections.OrderedDict()
    for e in ET.parse(path).getroot():
        out[(e.tag, e.get('type'), e.get('name'))] = e
    return out


def write_values(path, entries):
    """entries: list of xml strings (one element each)."""
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for e in entries:
            f.write('  ' + e.rstrip('\n') + '\n')
        f.write('</resources>\n')


def element_xml(e):
    s = ET.tostring(e, encoding='unicode').strip()
    return s


def merge_values(fname, new):
    """Adds the (key, xml) pairs of NEW that values/FNAME lacks; keeps its own entries."""
    path = os.path.join(VALUES, fname)
    old = load_values(path)
    entries = [element_xml(e) for e in old.values()]
    have = set((k[2], k[1] or k[0]) for k in old)
    added = 0
    for key, xml in new:
        if key not in have:
            entries.append(xml)
            have.add(key)
            added += 1
    if added or not os.path.exists(path):
        write_values(path, entries)
    return added


def write_file(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data if isinstance(data, bytes) else data.encode())


# ---------------------------------------------------------------------------------------------
# holder classes

def write_holders(holders, pins, uses):
    for fqn, t in sorted(HOLDERS.items()):
        pkg, cls = fqn.rsplit('.', 1)
        path = os.path.join(resscan.SRC, pkg.replace('.', '/'), cls + '.java')
        if os.path.exists(path) or fqn in holders:
            continue
        names = sorted(set(m for (f, m) in uses if f == fqn))
        if not names:
            continue
        rtype = t
        lines = []
        need_r = False
        for n in names:
            v = pins.get(t, {}).get(n)
            if v is not None:
                lines.append('\tpublic static int %s = %d;' % (n, v))
            else:
                lines.append('\tpublic static int %s = R.%s.%s;' % (n, rtype, n))
                need_r = True
        head = 'package %s;\n\n' % pkg
        if need_r and pkg != 'app.im':
            head += 'import app.im.R;\n\n'
        doc = ('/**\n * %s, one static int per name. The fields are not final, so each use reads the value at\n'
               ' * run time. A literal value is the one pinned for that name in res/values/public.xml;\n'
               ' * a name without a pinned value takes its id from R.\n */\n' % HOLDER_DOC[t])
        body = head + doc + 'public abstract class %s {\n' % cls + '\n'.join(lines) + '\n}\n'
        write_file(path, body)
        print('gen-res: wrote', os.path.relpath(path, ROOT), len(names), 'fields')


# ---------------------------------------------------------------------------------------------

def public_id(t, v):
    tb = (v >> 16) & 0xff
    if t in ('attr', 'anim'):
        tb = SWAP[tb]
    return '0x%08x' % ((v & 0xff00ffff) | (tb << 16))


def main():
    args = sys.argv[1:]
    need, holders, pins, uses, attr_names = needed()
    if '--holders' in args:
        write_holders(holders, pins, uses)
    if '--list' in args:
        t = args[args.index('--list') + 1]
        for (tt, n), v in sorted(need.items()):
            if tt == t:
                print(n, ('0x%08x' % v) if v else '-')
        return
    lib = library_resources()
    own = own_resources()
    for sname, (parent, items) in STYLES.items():      # what the styles refer to
        if ('style', sname) in need or sname == 'AppTheme' or any(
                ('@style/' + sname) == v for _, (_, its) in STYLES.items() for _, v in its):
            for _, v in items:
                m = re.match(r'@(anim|style|color|drawable)/(\w+)$', v)
                if m and (m.group(1), m.group(2)) not in need:
                    need[(m.group(1), m.group(2))] = pins.get(m.group(1), {}).get(m.group(2))
    need.setdefault(('style', 'AppTheme'), None)

    def missing(t):
        return sorted(n for (tt, n) in need if tt == t and (t, n) not in own and (t, n) not in lib)

    # strings
    fa = all_format_args()
    new = []
    for n in missing('string'):
        text = auto_text(n, fa.get(n, 0))
        new.append((( n, 'string'), '<string name="%s">%s</string>' % (n, xml_text(text))))
    report = {'string': merge_values('strings.xml', new)}
    # colours: state lists as files, the rest in colors.xml
    new = []
    for n in missing('color'):
        c = color_for(n)
        if 'selector' in words(n.lower()):
            write_file(os.path.join(RES, 'color', n + '.xml'), (
                '<?xml version="1.0" encoding="utf-8"?>\n<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
                '  <item android:state_pressed="true" android:color="%s"/>\n'
                '  <item android:state_selected="true" android:color="#FB8C00"/>\n'
                '  <item android:state_enabled="false" android:color="#BDBDBD"/>\n'
                '  <item android:color="%s"/>\n</selector>\n') % (darker(c), c))
        else:
            new.append(((n, 'color'), '<color name="%s">%s</color>' % (n, c)))
    report['color'] = merge_values('colors.xml', new)
    report['dimen'] = merge_values('dimens.xml', [((n, 'dimen'), '<dimen name="%s">%s</dimen>' % (n, dimen_for(n)))
                                                  for n in missing('dimen')])
    # attrs
    new = []
    for n in missing('attr'):
        f = attr_format(n)
        new.append(((n, 'attr'), '<attr name="%s"%s/>' % (n, (' format="%s"' % f) if f else '')))
    report['attr'] = merge_values('attrs.xml', new)
    # arrays
    arrays = {
        'country_code_list': ('string-array', ['China,86', 'United States,1', 'United Kingdom,44',
                                               'Germany,49', 'France,33', 'Japan,81', 'Singapore,65']),
        'refresh_color': ('array', ['#FF1E88E5', '#FF43A047', '#FFFB8C00', '#FFE53935']),
        'week_day': ('string-array', ['Sunday', 'Monday', 'Tuesday', 'Wednesday', 'Thursday',
                                      'Friday', 'Saturday']),
    }
    new = []
    for n in missing('array'):
        tag, items = arrays.get(n, ('string-array', [n]))
        new.append(((n, tag), '<%s name="%s">%s</%s>' % (tag, n, ''.join('<item>%s</item>' % xml_text(i) for i in items), tag)))
    report['array'] = merge_values('arrays.xml', new)
    # styles
    new = []
    for n in missing('style'):
        parent, items = STYLES.get(n, (None, []))
        body = ''.join('<item name="%s">%s</item>' % (k, v) for k, v in items)
        new.append(((n, 'style'), '<style name="%s"%s>%s</style>' % (n, (' parent="%s"' % parent) if parent else '', body)))
    report['style'] = merge_values('styles.xml', new)
    # ids: every id the code names
    ids = sorted(n for (t, n) in need if t == 'id')
    write_values(os.path.join(VALUES, 'ids.xml'), ['<item type="id" name="%s"/>' % n for n in ids])
    # files
    for n in missing('anim'):
        write_file(os.path.join(RES, 'anim', n + '.xml'), anim_file(n))
    report['anim'] = len(missing('anim'))
    for n in missing('raw'):
        if n == 'trusted':
            write_file(os.path.join(RES, 'raw', n + '.pem'), b'')   # no CA certificates
        else:
            write_file(os.path.join(RES, 'raw', n + '.wav'), wav_bytes(880 if 'start' in n else 440))
    report['drawable'] = 0
    for n in missing('drawable'):
        ext, data = drawable_file(n)
        write_file(os.path.join(RES, 'drawable', n + '.' + ext), data)
        report['drawable'] += 1
    for n in missing('mipmap'):
        write_file(os.path.join(RES, 'mipmap', n + '.png'), png(48, 48, color_rgb(palette(n))))
    layouts_missing = missing('layout')
    # public.xml: needed names the holders pin (own or library-defined), and own names they pin
    own = own_resources()
    lines = {}
    for (t, n), v in need.items():
        if v is not None and ((t, n) in own or (t, n) in lib or t == 'id'):
            lines[(t, n)] = v
    for (t, n) in own:
        v = pins.get(t, {}).get(n)
        if v is not None and (t, n) not in lines:
            lines[(t, n)] = v
    for (t, n) in sorted(own):
        if (t, n) in lib and t != 'id' and (t, n) != ('string', 'app_name'):
            print('gen-res: %s/%s is also defined by a library; the copy in src/main/res hides it' % (t, n))
    seen = {}
    for k, v in lines.items():
        assert v not in seen, ('one id for two names', k, seen.get(v))
        seen[v] = k
    out = ['<public type="%s" name="%s" id="%s"/>' % (t, n, public_id(t, v))
           for (t, n), v in sorted(lines.items(), key=lambda kv: kv[1])]
    with open(os.path.join(VALUES, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n'
                '<!-- Generated by build/gen-res.py: the ids the code\'s holder classes pin.\n'
                '     attr and anim are written with their type bytes swapped (attr 0x7f01, anim 0x7f04):\n'
                '     aapt v1 needs attr first; build/fix-types.py swaps them back after aapt. -->\n<resources>\n')
        for l in out:
            f.write('  ' + l + '\n')
        f.write('</resources>\n')
    print('gen-res: %d public ids, %d ids; added %s' % (len(out), len(ids),
          ', '.join('%s %d' % kv for kv in sorted(report.items()) if kv[1])))
    if layouts_missing:
        print('gen-res: %d layouts the code uses have no file yet (no <public> line for them); '
              '--layouts lists them' % len(layouts_missing))
    if '--layouts' in args:
        for n in layouts_missing:
            print(n, public_id('layout', need[('layout', n)]) if need[('layout', n)] else '-',
                  ' '.join(sorted(USERS.get(('layout', n), ()))))


if __name__ == '__main__':
    main()
