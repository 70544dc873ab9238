#!/usr/bin/env python3
"""Writes the component entries of src/main/AndroidManifest.xml (between the GENERATED markers).

The application class is named once it leaves pending-sources.txt. Every concrete Activity, Service, BroadcastReceiver and ContentProvider class under src/main/java
(found through its chain of superclasses; bases that are still missing are named in BASES) gets an
entry; EXTRA holds the intent filters, processes and attributes the code relies on. Bases that are
only extended (OldActivity, ActivitySupport, BaseActivity) get none. Rerun after classes are added:
    python3 build/gen-manifest.py
"""
import os, re

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
MANIFEST = "src/main/AndroidManifest.xml"
BASES = {
    "activity": {"android.app.Activity", "androidx.appcompat.app.AppCompatActivity",
                 "androidx.fragment.app.FragmentActivity", "androidx.activity.ComponentActivity",
                 "ak.im.ui.activity.SwipeBackActivity", "ak.im.ui.activity.SlideBaseActivity",
                 "ak.im.ui.activity.BaseChatActivity", "com.almetix.iapppdf.ui.viewer.IAppPDFActivity"},
    "service": {"android.app.Service", "android.app.IntentService",
                "com.google.firebase.messaging.FirebaseMessagingService"},
    "receiver": {"android.content.BroadcastReceiver"},
    "provider": {"android.content.ContentProvider", "androidx.core.content.FileProvider"},
}
APPLICATION = ("ak.application.AKApplication", "src/main/java/ak/application/AKApplication.java")
SKIP = {"ak.im.ui.activity.OldActivity", "ak.im.ui.activity.ActivitySupport", "ak.im.ui.activity.BaseActivity"}
# registered in code only (its action ends in the process id)
IN_CODE = {"ak.im.receiver.UnStableChatStatusReceiver"}
EXTRA = {
    "ak.im.ui.activity.StartActivity": ('android:exported="true"',
        '<intent-filter><action android:name="android.intent.action.MAIN"/>'
        '<category android:name="android.intent.category.LAUNCHER"/></intent-filter>'),
    "ak.im.ui.activity.JumpActivity": ('android:exported="true"',
        '<intent-filter><action android:name="android.intent.action.SEND"/>'
        '<category android:name="android.intent.category.DEFAULT"/>'
        '<data android:mimeType="*/*"/></intent-filter>'),
    "ak.push.MyFirebaseMessagingService": ('android:exported="false" android:process=":fcmPush"',
        '<intent-filter><action android:name="com.google.firebase.MESSAGING_EVENT"/></intent-filter>'),
    "ak.im.receiver.AKBootReceiver": ('android:exported="true"',
        '<intent-filter><action android:name="android.intent.action.BOOT_COMPLETED"/></intent-filter>'),
    # StartActivity sets up the screen adaptation again in the ":pdfPreview" process
    "ak.signature.PDFPreviewActivity": ('android:process=":pdfPreview"', ""),
    "ak.im.modules.akey.SimStateReceiver": ('android:exported="true"',
        '<intent-filter><action android:name="android.intent.action.SIM_STATE_CHANGED"/></intent-filter>'),
}
# (foregroundServiceType="microphone" of the two foreground services is left out: Debian's aapt
# and framework-res (API 29) know neither the name nor accept a number for it.)
# outside classes the manifest names directly
FIXED = [
    '<provider android:name="androidx.core.content.FileProvider" android:authorities="${pkg}.FileProvider" '
    'android:exported="false" android:grantUriPermissions="true">'
    '<meta-data android:name="android.support.FILE_PROVIDER_PATHS" android:resource="@xml/file_paths"/></provider>',
]

JAVA = re.compile(r'^\s*(?:public\s+|protected\s+)?((?:abstract\s+|final\s+|static\s+)*)class\s+(\w+)(?:<[^{]*?>)?\s+extends\s+([\w.]+)', re.M)
KT = re.compile(r'^\s*(?:public\s+|internal\s+)?((?:open\s+|abstract\s+|final\s+)*)class\s+(\w+)(?:<[^{]*?>)?\s*(?:\([^)]*\))?\s*:\s*([\w.]+)\s*\(', re.M)
classes = {}
for dp, _, files in os.walk("src/main/java"):
    for f in files:
        if not f.endswith((".java", ".kt")):
            continue
        s = open(os.path.join(dp, f), encoding="utf-8", errors="replace").read()
        m = re.search(r'^package\s+([\w.]+)', s, re.M)
        pkg = m.group(1) if m else ""
        imports = {i.split(".")[-1]: i for i in re.findall(r'^import\s+([\w.]+)', s, re.M)}
        for mods, name, sup in (JAVA if f.endswith(".java") else KT).findall(s):
            if name != f.rsplit(".", 1)[0]:
                continue
            sup = imports.get(sup, sup) if "." not in sup else sup
            if "." not in sup:
                sup = pkg + "." + sup
            classes[pkg + "." + name] = (sup, "abstract" in mods)

def kind(c, seen=()):
    for k, v in BASES.items():
        if c in v:
            return k
    if c in classes and c not in seen:
        return kind(classes[c][0], seen + (c,))
    return None

entries = []
for c in sorted(classes):
    k = kind(c)
    if not k or classes[c][1] or c in SKIP or c in IN_CODE:
        continue
    attrs, body = EXTRA.get(c, ("", ""))
    line = f'<{k} android:name="{c}"' + (" " + attrs if attrs else "")
    entries.append(line + (f">{body}</{k}>" if body else "/>"))
pkg = re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)
entries += [e.replace("${pkg}", pkg) for e in FIXED]
text = open(MANIFEST).read()
# The application is named only once its class is in the build: Robolectric cannot start any test
# with an application class it cannot load.
pending = set(l.strip() for l in open("pending-sources.txt") if l.strip())
app_attr = "" if APPLICATION[1] in pending else f'android:name="{APPLICATION[0]}"'
text = re.sub(r'<application(\s+android:name="[^"]*")?', "<application" + (" " + app_attr if app_attr else ""), text, count=1)
begin, end = "<!-- GENERATED components: build/gen-manifest.py -->", "<!-- END GENERATED -->"
block = begin + "\n" + "".join("    " + e + "\n" for e in entries) + "    " + end
text = re.sub(re.escape(begin) + ".*?" + re.escape(end), lambda m: block, text, flags=re.S)
open(MANIFEST, "w").write(text)
print(f"gen-manifest: {len(entries)} components")
