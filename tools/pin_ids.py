#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml): pins every resource that the build holds (read from
target/resources.ap_ with `aapt dump resources`) to the id that its holder class gives it.
Run it after adding resources: mvn generate-sources && tools/pin_ids.py && mvn generate-sources."""
import os, re, subprocess

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src/main/java/com/dalnolor/kidsvideoplayer")
HOLDERS = {"LayoutIds": "layout", "StringResources": "string", "AboutIds": "raw",
           "StyleResources": "style", "DrawableResources": "drawable", "ResourceIds": "id",
           "MenuIds": "menu", "ExtraResourceIds": "xml", "OnboardingIds": "navigation"}

dump = subprocess.run(["aapt", "dump", "resources", os.path.join(ROOT, "target/resources.ap_")],
                      capture_output=True, text=True, check=True).stdout
built = {}  # (type, R field name) -> resource name
for t, name in re.findall(r"spec resource 0x[0-9a-f]+ [\w.]+:(\w+)/([\w.]+):", dump):
    built[(t, re.sub(r"[.-]", "_", name))] = name

pins = {}
holders = [(os.path.join(SRC, h + ".java"), t) for h, t in HOLDERS.items()]
# the sign-on library's string holder: only where the app's holders leave name and id free
holders.append((os.path.join(ROOT, "src/main/java/app/res/StringResources.java"), "string"))
for path, rtype in holders:
    text = open(path).read()
    for field, value in re.findall(r"public static int (\w+)\s*=\s*(\d+|0x[0-9a-fA-F]+);", text):
        key = (rtype, built.get((rtype, field)))
        if key[1] and key not in pins and int(value, 0) not in pins.values():
            pins[key] = int(value, 0)

with open(os.path.join(ROOT, "src/main/res/values/public.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n'
              "<!-- Made by tools/pin_ids.py: each resource at the id its holder class gives it -->\n"
              "<resources>\n")
    for (rtype, name), value in sorted(pins.items(), key=lambda p: p[1]):
        out.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (rtype, name, value))
    out.write("</resources>\n")
# aapt v1 pins an id only where a values file declares it (an @+id in a layout is not enough)
with open(os.path.join(ROOT, "src/main/res/values/ids.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/pin_ids.py -->\n<resources>\n')
    for rtype, name in sorted(pins):
        if rtype == "id":
            out.write('    <item type="id" name="%s" />\n' % name)
    out.write("</resources>\n")
print(len(pins), "resources pinned")
