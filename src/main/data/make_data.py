"""Writes every data file of the game into src/main/resources: python3 src/main/data/make_data.py

Each module beside this script holds the readable values of one resource family and writes its files with build(out_dir).
"""
import importlib
import os
import sys

MODULES = ["db", "fonts", "gfx", "texts", "music", "levels"]

here = os.path.dirname(os.path.abspath(__file__))
out_dir = os.path.join(here, "..", "resources")  # src/main/resources
sys.path.insert(0, here)
os.makedirs(out_dir, exist_ok=True)
for name in MODULES:
    if not os.path.exists(os.path.join(here, name + ".py")):
        print("make_data: no %s.py, skipped" % name)
        continue
    importlib.import_module(name).build(out_dir)
    print("make_data: %s written" % name)
