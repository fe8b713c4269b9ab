#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every id of the hand-written R.java files that a resource of this
project (src/main/res) defines, so their numeric literals keep pointing at the right resources.
aapt v1 forces attr to type 0x01, so attrs are pinned at 0x7f01xxxx and anims at 0x7f03xxxx; the build's
ResTypeSwap step swaps the two types back afterwards. One library anim is pinned at 0x7f030000 so that type 0x03 is
always anim. Run from the repository root after adding resources: python3 tools/public_xml.py"""
import os, re, sys
from xml.etree import ElementTree as ET

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), ".."))
SRC, RES = os.path.join(ROOT, "src/main/java"), os.path.join(ROOT, "src/main/res")
OUT = os.path.join(RES, "values/public.xml")
ANDROID = "{http://schemas.android.com/apk/res/android}"
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "integer": "integer", "bool": "bool", "array": "array", "string-array": "array",
              "integer-array": "array", "plurals": "plurals", "drawable": "drawable", "fraction": "fraction"}

def hand_written():
    pins = {}
    for root, _, files in os.walk(SRC):
        if "R.java" not in files: continue
        text = open(os.path.join(root, "R.java"), encoding="utf-8").read()
        for m in re.finditer(r"static final class (\w+) \{(.*?)\n\s*\}", text, re.S):
            if m.group(1) == "styleable": continue
            for n, v in re.findall(r"int (\w+)\s*=\s*(0[xX][0-9a-fA-F]+|\d+)\s*;", m.group(2)):
                key, value = (m.group(1), n), int(v, 0)
                if pins.setdefault(key, value) != value:
                    sys.exit(f"{key} has two ids in hand-written R files: {pins[key]:#x} and {value:#x}")
    return pins

def defined():
    """(type, R field name) -> resource name, for every resource src/main/res defines."""
    names = {}
    for d in os.listdir(RES):
        kind = d.split("-")[0]
        for f in os.listdir(os.path.join(RES, d)):
            path = os.path.join(RES, d, f)
            if kind != "values":
                names[(kind, f.split(".")[0])] = f.split(".")[0]
            if not f.endswith(".xml"): continue
            text = open(path, encoding="utf-8").read()
            names.update((("id", i), i) for i in re.findall(r"@\+id/(\w+)", text))
            if kind != "values" or f == "public.xml": continue
            for e in ET.parse(path).getroot():
                name = e.get("name")
                if e.tag == "declare-styleable":
                    names.update((("attr", a.get("name")), a.get("name")) for a in e
                                 if a.tag == "attr" and ":" not in a.get("name"))
                elif e.tag == "item":
                    names[(e.get("type"), name)] = name
                elif e.tag in VALUE_TAGS:
                    names[(VALUE_TAGS[e.tag], name.replace(".", "_"))] = name
    return names

def main():
    pins, names = hand_written(), defined()
    swap = {1: 3, 3: 1}
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             "<!-- Written by tools/public_xml.py: the ids of the hand-written R.java files, attr and anim types",
             "     swapped (see the tool). Don't edit by hand. -->", "<resources>",
             '    <public type="anim" name="abc_fade_in" id="0x7f030000" />']
    ids = {}
    for (kind, name), value in sorted(pins.items()):
        if (kind, name) not in names: continue
        t = (value >> 16) & 0xff
        value = (value & 0xff00ffff) | (swap.get(t, t) << 16)
        if ids.setdefault(value, (kind, name)) != (kind, name):
            sys.exit(f"id {value:#x} pinned for {ids[value]} and {(kind, name)}")
        if kind == "id":  # aapt v1 takes only ids declared in values as defined for <public>
            lines.append(f'    <item type="id" name="{name}" />')
        lines.append(f'    <public type="{kind}" name="{names[(kind, name)]}" id="{value:#010x}" />')
    lines.append("</resources>")
    open(OUT, "w", encoding="utf-8").write("\n".join(lines) + "\n")
    print(f"{OUT}: {sum('<public' in l for l in lines) - 1} pins")

main()
