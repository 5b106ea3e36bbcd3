#!/usr/bin/env python3
"""Writes the league data files game.dat, teams.dat, profiles.dat and players.dat.

The layouts are those Catalog.loadEntries reads (big-endian; a string is one length byte and that
many bytes). Everything is generated from a fixed seed: plain made-up team and player names, three
championships (16 cup teams, 16 cup teams, a 30-team league in six divisions of five), rosters of
12 to 16 players and calendars holding exactly the match days each competition plays.

Usage: python3 tools/league.py [output directory, default src/main/resources]
"""
import datetime
import os
import random
import struct
import sys

rnd = random.Random(20240901)

CITY_A = ["North", "South", "East", "West", "Lake", "River", "Stone", "Oak", "Pine", "Iron",
          "Silver", "Red", "Green", "Gold", "High", "Port", "Fair", "Clear", "Black", "White"]
CITY_B = ["field", "ton", "bury", "ford", "haven", "wood", "bridge", "mouth", "dale", "port",
          "view", "hill", "gate", "moor", "side"]
NICKS = ["Comets", "Bears", "Hawks", "Giants", "Sharks", "Owls", "Rockets", "Wolves", "Lions",
         "Falcons", "Storm", "Pilots", "Tigers", "Bulls", "Foxes", "Eagles", "Kings", "Rangers"]
FIRST = ["Al", "Ben", "Carl", "Dan", "Ed", "Finn", "Gus", "Hal", "Ivo", "Jon", "Ken", "Leo",
         "Max", "Ned", "Otto", "Pat", "Ray", "Sam", "Tom", "Vic", "Walt", "Zak"]
LAST_A = ["Bar", "Cor", "Dal", "Fen", "Gar", "Hol", "Kin", "Lar", "Mor", "Nor", "Pel", "Ros",
          "Sal", "Tor", "Val", "Wes"]
LAST_B = ["by", "den", "ett", "field", "ford", "man", "ley", "son", "ton", "wick", "ers", "ock"]

# the country of each team, per championship
CHAMPIONSHIPS = [
    [c for c in range(8) for _ in range(2)],      # 0: cup, 16 teams of 8 countries
    [c for c in range(8) for _ in range(2)],      # 1: cup, 16 teams of 8 countries
    [0] * 30,                                     # 2: league, 30 teams, six divisions of five
]


def day_list(start, count, step):
    return [start + datetime.timedelta(days=i * step) for i in range(count)]


def calendar(year, dates):
    return [year] + [d.month * 100 + d.day for d in dates]


def calendars():
    # Days per competition (LayoutTables.layouts): level 0 = 2+6+1+1+1 = 11, level 1 = 6+6+1+1+1
    # = 15, level 2 = 58 regular days + 4 best-of-seven rounds = 86, level 3 = 30 (two groups of
    # 15, home and away, one bye a round). A new season's calendars take the year of the day the
    # old season closed, so every competition ends after New Year, and the cups, where no team
    # goes out before the end of the second stage, play every other week.
    year = 2024
    start = datetime.date(year, 10, 5)
    level0 = day_list(datetime.date(year, 10, 2), 11, 14)
    level1 = day_list(datetime.date(year, 10, 2), 15, 14)
    regular = day_list(start, 58, 3)
    playoffs = day_list(regular[-1] + datetime.timedelta(days=5), 28, 2)
    level3 = day_list(start + datetime.timedelta(days=1), 30, 6)  # between the regular days
    return [calendar(year, level0), calendar(year, level1), calendar(year, regular + playoffs),
            calendar(year, level3)]


def unique_names(make, count):
    seen = set()
    out = []
    while len(out) < count:
        name = make()
        if name not in seen:
            seen.add(name)
            out.append(name)
    return out


def team_name():
    return rnd.choice(CITY_A) + rnd.choice(CITY_B) + " " + rnd.choice(NICKS)


def player_name():
    return rnd.choice(FIRST)[0] + ". " + rnd.choice(LAST_A) + rnd.choice(LAST_B)


def skill(quality):
    return max(20, min(99, quality + rnd.randint(-15, 15)))


def string(value):
    data = value.encode("latin-1")
    return struct.pack(">B", len(data)) + data


def short_rows(rows):
    return b"".join(struct.pack(">h", len(r)) + struct.pack(">%dh" % len(r), *r) for r in rows)


def byte_table(rows, width):
    return struct.pack(">hh", len(rows), width) + b"".join(struct.pack(">%db" % width, *r) for r in rows)


def main():
    out = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources")
    team_rows = []
    countries = []
    for champ in CHAMPIONSHIPS:
        team_rows.append(list(range(len(countries), len(countries) + len(champ))))
        countries += champ
    team_count = len(countries)
    names = unique_names(team_name, team_count)

    rosters, values = [], []
    player_names, stats, refs = [], [], []
    table_a, table_b, table_e = [], [], []
    for team in range(team_count):
        quality = rnd.randint(45, 80)
        size = rnd.randint(12, 16)
        roster = []
        for n in range(size):
            pid = len(player_names)
            roster.append(pid)
            position = n % 5 + 1
            player_names.append(None)
            height = 180 + position * 5 + rnd.randint(-5, 5)
            weight = height - 100 + rnd.randint(-5, 10)
            stats.append([height - 150, weight - 50, position, countries[team]])
            table_a.append([skill(quality) for _ in range(5)])
            b = len(table_b)
            table_b.extend([[skill(quality) for _ in range(3)] for _ in range(3)])
            table_e.append([skill(quality) for _ in range(4)])
            refs.append([pid, b, b + 1, b + 2, pid])
        rosters.append(roster)
        values.append(rnd.randint(10, 80) * 100)
    player_names = unique_names(player_name, len(player_names))

    game = struct.pack(">h3b", 3, 0, 1, 2)
    game += struct.pack(">h", len(team_rows)) + b"".join(
        struct.pack(">h", len(r)) + struct.pack(">%db" % len(r), *r) for r in team_rows)
    cals = calendars()
    game += struct.pack(">h", len(cals)) + short_rows(cals)

    teams = struct.pack(">h", team_count) + b"".join(string(n) for n in names)
    teams += struct.pack(">h", team_count) + struct.pack(">%db" % team_count, *countries)
    teams += struct.pack(">h", team_count) + short_rows(rosters)
    teams += struct.pack(">h", team_count) + struct.pack(">%di" % team_count, *values)

    profiles = byte_table(table_a, 5) + byte_table(table_b, 3) + byte_table([], 0) + byte_table([], 0)
    profiles += byte_table(table_e, 4)

    players = struct.pack(">h", len(player_names)) + b"".join(string(n) for n in player_names)
    players += byte_table(stats, 4)
    players += struct.pack(">hh", len(refs), 5) + b"".join(struct.pack(">5h", *r) for r in refs)

    for name, data in (("game.dat", game), ("teams.dat", teams), ("profiles.dat", profiles),
                       ("players.dat", players)):
        with open(os.path.join(out, name), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
