#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied into <target>/aars and runs Debian's aapt over the resources.

Usage: prepare.py <target dir> <framework-res.apk>
- classes.jar and libs/*.jar of each AAR go into <target>/classes (test-only AARs into <target>/test-aar-classes,
  which surefire adds to the test class path without scanning it for tests);
- res/ of each AAR is copied into <target>/aar/<name>/res with three rewrites aapt v1 needs
  (<id name=""/> items, format on android: attrs in declare-styleable, forward "@id/" in layouts);
- the AARs' manifest entries are merged into <target>/AndroidManifest.xml, which aapt and Robolectric read;
- aapt makes R for the app and the extra packages in <target>/generated-sources/r and packages
  the resources into <target>/resources.ap_ (Robolectric reads it in binary mode).
"""
import os, re, shutil, subprocess, sys, zipfile

target, framework = sys.argv[1], sys.argv[2]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
# R packages: the project's own, and those of the AARs whose classes read their R
EXTRA = ["com.solvonix.third.party", "com.dalvilia.metaparty",
         "androidx.appcompat", "androidx.appcompat.resources", "androidx.cardview",
         "androidx.constraintlayout.widget", "androidx.coordinatorlayout", "androidx.core",
         "androidx.drawerlayout", "androidx.fragment", "androidx.lifecycle.runtime",
         "androidx.lifecycle.viewmodel", "androidx.navigation", "androidx.navigation.common",
         "androidx.navigation.fragment", "androidx.navigation.ui", "androidx.recyclerview",
         "androidx.savedstate", "androidx.transition", "androidx.viewpager2", "com.bumptech.glide",
         "com.google.android.material", "com.luck.picture.lib"]


def extract_jar(jar_bytes, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as jar:
        for name in jar.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                jar.extract(name, dest)
            elif name.startswith("META-INF/services/"):
                jar.extract(name, dest)


def rewrite_res(res):
    for dirpath, _, files in os.walk(res):
        kind = os.path.basename(dirpath)
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(dirpath, f)
            with open(p, encoding="utf-8") as fh:
                text = fh.read()
            new = text
            if kind.startswith("values"):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
                new = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', new)
            if kind.startswith("layout"):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(p, "w", encoding="utf-8") as fh:
                    fh.write(new)


def unpack(aar_dir, classes_dir):
    dirs = []
    if not os.path.isdir(aar_dir):
        return dirs
    for f in sorted(os.listdir(aar_dir)):
        if not f.endswith(".aar"):
            continue
        out = os.path.join(target, "aar", f[:-4])
        shutil.rmtree(out, ignore_errors=True)
        os.makedirs(out)
        with zipfile.ZipFile(os.path.join(aar_dir, f)) as z:
            for name in z.namelist():
                if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                    extract_jar(z.read(name), classes_dir)
                elif name.startswith(("res/", "assets/")) or name == "AndroidManifest.xml":
                    z.extract(name, out)
        if os.path.isdir(os.path.join(out, "res")):
            rewrite_res(os.path.join(out, "res"))
        dirs.append(out)
    return dirs


main = unpack(os.path.join(target, "aars", "main"), os.path.join(target, "classes"))
main_names = set(os.listdir(os.path.join(target, "aars", "main")))
test_only = os.path.join(target, "aars", "test-only")
shutil.rmtree(test_only, ignore_errors=True)
os.makedirs(test_only)
for f in os.listdir(os.path.join(target, "aars", "test")):
    if f not in main_names:
        shutil.copy(os.path.join(target, "aars", "test", f), test_only)
unpack(test_only, os.path.join(target, "test-aar-classes"))

assets = os.path.join(target, "assets")
shutil.rmtree(assets, ignore_errors=True)
os.makedirs(assets)
for d in [os.path.join(root, "src", "main")] + main:
    if os.path.isdir(os.path.join(d, "assets")):
        shutil.copytree(os.path.join(d, "assets"), assets, dirs_exist_ok=True)

# The merged manifest, as Android's build makes it: the app's, with the <application> entries and
# permissions of each AAR's manifest added (the app's own entries win).
import xml.etree.ElementTree as ET
A = "{http://schemas.android.com/apk/res/android}"
ET.register_namespace("android", A[1:-1])
ET.register_namespace("tools", "http://schemas.android.com/tools")
app_tree = ET.parse(os.path.join(root, "src", "main", "AndroidManifest.xml"))
app_root = app_tree.getroot()
application = app_root.find("application")
have = {e.get(A + "name") for e in list(application) + list(app_root)}
for d in main:
    m = os.path.join(d, "AndroidManifest.xml")
    if not os.path.isfile(m):
        continue
    lib = ET.parse(m).getroot()
    for perm in lib.findall("uses-permission"):
        if perm.get(A + "name") not in have:
            have.add(perm.get(A + "name"))
            app_root.insert(0, perm)
    for e in list(lib.find("application") if lib.find("application") is not None else []):
        if e.get(A + "name") not in have:
            have.add(e.get(A + "name"))
            for el in e.iter():
                for k, v in el.attrib.items():
                    el.set(k, v.replace("${applicationId}", app_root.get("package")))
            application.append(e)
manifest = os.path.join(target, "AndroidManifest.xml")
app_tree.write(manifest, encoding="utf-8", xml_declaration=True)

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", manifest,
       "-I", framework, "-S", os.path.join(root, "src", "main", "res")]
for d in main:
    if os.path.isdir(os.path.join(d, "res")):
        cmd += ["-S", os.path.join(d, "res")]
cmd += ["-A", assets, "-J", gen, "--extra-packages", ":".join(EXTRA),
        "-F", os.path.join(target, "resources.ap_")]
sys.exit(subprocess.call(cmd))
