#!/usr/bin/env python3
# Writes src/main/assets/const.realm: the UV lookup table (Lookup_UVA_UVB_UVI) in the Realm stand-in's
# plain file format (stubs/lib/io/realm/RealmStore.kt). Run from the repository root: python3 stubs/const-realm.py
# Grid: ozone 0..700 DU by 25, sza 0..90 degrees by 5; ids run along sza within each ozone, as the
# lookup's bilinear step expects. Clear-sky model: irradiance falls with the cosine of the solar zenith
# angle (a small diffuse floor keeps the horizon above zero) and rises as ozone falls (Beer-Lambert
# around 300 DU). uva 315-400 nm, uvb 280-315 nm, uvb2 280-320 nm in W/m2; uvi = 40 x erythemal W/m2.
import json, math

rows = []
for ozone in range(0, 701, 25):
    x = (ozone - 300) / 300.0
    for sza in range(0, 91, 5):
        mu = (math.cos(math.radians(sza)) + 0.02) / 1.02
        vals = [12.5 * mu ** 2.42 * math.exp(-1.23 * x),  # uvi
                2.0 * mu ** 1.6 * math.exp(-0.6 * x),     # uvb
                2.9 * mu ** 1.5 * math.exp(-0.45 * x),    # uvb2
                58.0 * mu ** 1.2 * math.exp(-0.04 * x)]   # uva
        rid = len(rows) + 1
        rows.append([rid, rid, float(ozone), float(sza)] + [float('%.6g' % v) for v in vals])

table = {"pk": None, "fields": {"id": "int", "ozone": "double", "sza": "double", "uvi": "double",
                                "uvb": "double", "uvb2": "double", "uva": "double"}, "rows": rows}
with open("src/main/assets/const.realm", "w") as f:
    json.dump({"version": 0, "next": len(rows) + 1, "tables": {"Lookup_UVA_UVB_UVI": table}}, f, separators=(",", ":"))
