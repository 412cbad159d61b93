-- Sample public database: the content the app installs at its first start.
-- The build runs `sqlite3 public.db < public.sql`; the file's bytes become res/raw/eyec_db0.
--
-- Rules the code relies on:
-- * Column names are declared in UPPER CASE: the code reads them so, and Android's cursor
--   lookup is case-sensitive.
-- * Text columns are '' rather than NULL (the code calls replaceAll/split/length on them).
-- * No "version" table: DBManager creates it and inserts row 1 itself.
-- * Companies, talks and products have ID <> PERSISTENTE_ID (pid). The pid is the external id
--   (URIs, favourites, notes, sync); the relation tables and PRODUKTE.FIRMA_ID use the ID.
--   Themes use ID = PERSISTENTE_ID.
-- * File names (LOGO, LAGEPLANVERWEIS) are lower case: the zips are extracted lower-cased.
-- * Talk times are 'yyyy-MM-dd HH:mm' local time, on 2026-12-16 and 2026-12-17.

PRAGMA encoding = 'UTF-8';
BEGIN TRANSACTION;

-- Companies and departments. PARENT_ID is -1 for a main company, else the parent's ID.
-- HALLE and STAND list the stands as '|'-separated parts in the same order.
CREATE TABLE FIRMEN (
  ID INTEGER PRIMARY KEY,
  PERSISTENTE_ID INTEGER NOT NULL,
  PARENT_ID INTEGER NOT NULL DEFAULT -1,
  NAME TEXT NOT NULL DEFAULT '',
  S_ORDER TEXT NOT NULL DEFAULT '',
  ADRESSE TEXT NOT NULL DEFAULT '',
  PLZ TEXT NOT NULL DEFAULT '',
  STADT TEXT NOT NULL DEFAULT '',
  LAND TEXT NOT NULL DEFAULT '',
  TELEFON TEXT NOT NULL DEFAULT '',
  FAX TEXT NOT NULL DEFAULT '',
  EMAIL TEXT NOT NULL DEFAULT '',
  WEB TEXT NOT NULL DEFAULT '',
  INFO TEXT NOT NULL DEFAULT '',
  HALLE TEXT NOT NULL DEFAULT '',
  STAND TEXT NOT NULL DEFAULT '',
  LOGO TEXT NOT NULL DEFAULT ''
);

-- Talks. BEGINN/ENDE: 'yyyy-MM-dd HH:mm'. ORT is the room (shown when not '').
CREATE TABLE VORTRAEGE (
  ID INTEGER PRIMARY KEY,
  PERSISTENTE_ID INTEGER NOT NULL,
  TITEL TEXT NOT NULL DEFAULT '',
  S_ORDER TEXT NOT NULL DEFAULT '',
  BEGINN TEXT NOT NULL DEFAULT '',
  ENDE TEXT NOT NULL DEFAULT '',
  ORT TEXT NOT NULL DEFAULT '',
  HALLE TEXT NOT NULL DEFAULT '',
  STAND TEXT NOT NULL DEFAULT '',
  INFO TEXT NOT NULL DEFAULT ''
);

-- Products. FIRMA_ID is the company's ID (not its pid). SCAN_ID is the number typed or
-- scanned in the tag dialog.
CREATE TABLE PRODUKTE (
  ID INTEGER PRIMARY KEY,
  PERSISTENTE_ID INTEGER NOT NULL,
  FIRMA_ID INTEGER NOT NULL,
  TITEL TEXT NOT NULL DEFAULT '',
  S_ORDER TEXT NOT NULL DEFAULT '',
  HALLE TEXT NOT NULL DEFAULT '',
  STAND TEXT NOT NULL DEFAULT '',
  INFO TEXT NOT NULL DEFAULT '',
  LOGO TEXT NOT NULL DEFAULT '',
  WEB TEXT NOT NULL DEFAULT '',
  SCAN_ID INTEGER
);

-- Theme tree. The root has PERSISTENTE_ID -1 (ThemesActivity lists the children of the theme
-- whose pid is -1); top-level themes have PARENT_ID = the root's ID (-1).
-- SPLASH_ID / BANNER_ID: -1 = none, n = pics/ads/splash_000n_*.png / banner_000n_*.png.
-- FLAGS: 1 = can be shown on the map ("view on map"), 2 = background drawable, 3 = both.
CREATE TABLE THEMEN (
  ID INTEGER PRIMARY KEY,
  PERSISTENTE_ID INTEGER NOT NULL,
  PARENT_ID INTEGER,
  TITEL TEXT NOT NULL DEFAULT '',
  S_ORDER TEXT NOT NULL DEFAULT '',
  HAT_FIRMEN INTEGER NOT NULL DEFAULT 0,
  HAT_VORTRAEGE INTEGER NOT NULL DEFAULT 0,
  HAT_PRODUKTE INTEGER NOT NULL DEFAULT 0,
  SPLASH_ID INTEGER NOT NULL DEFAULT -1,
  BANNER_ID INTEGER NOT NULL DEFAULT -1,
  BANNER_URL TEXT NOT NULL DEFAULT '',
  TOUR_ID INTEGER,
  FLAGS INTEGER NOT NULL DEFAULT 0
);

-- Tours: a theme's stands to visit. Colours are 'r|g|b'.
CREATE TABLE TOUREN (
  ID INTEGER PRIMARY KEY,
  TITEL TEXT NOT NULL DEFAULT '',
  BGCOLOR TEXT NOT NULL DEFAULT '',
  FGCOLOR TEXT NOT NULL DEFAULT '',
  THEMA_ID INTEGER
);

CREATE TABLE STAENDE (
  ID INTEGER PRIMARY KEY,
  HALLE TEXT NOT NULL DEFAULT '',
  NAME TEXT NOT NULL DEFAULT ''
);

-- Maps. The picture is pics/maps/<LAGEPLANVERWEIS, '.' -> '_'>-1000.png and is W x H pixels;
-- element coordinates are pixels of that picture. PARENT_ELEMENT_ID is the type-3 element of
-- the overview map that opens this map. NORTH..ROTATION are made-up geo bounds.
CREATE TABLE KARTEN (
  ID INTEGER PRIMARY KEY,
  NAME TEXT NOT NULL DEFAULT '',
  LAGEPLANVERWEIS TEXT NOT NULL DEFAULT '',
  W INTEGER NOT NULL,
  H INTEGER NOT NULL,
  PARENT_ELEMENT_ID INTEGER,
  NORTH REAL NOT NULL DEFAULT 0,
  SOUTH REAL NOT NULL DEFAULT 0,
  EAST REAL NOT NULL DEFAULT 0,
  WEST REAL NOT NULL DEFAULT 0,
  ROTATION REAL NOT NULL DEFAULT 0
);

-- Map elements. TYPE 0 = stand or area, 3 = hall outline that opens the map whose
-- PARENT_ELEMENT_ID is this element. X/Y/W/H is the bounding box (W, H > 0); a polygon gives
-- its points in XCOORDS/YCOORDS, '|'-separated, inside that box.
CREATE TABLE KARTENELEMENTE (
  ID INTEGER PRIMARY KEY,
  KARTEN_ID INTEGER NOT NULL,
  TYPE INTEGER NOT NULL DEFAULT 0,
  X INTEGER NOT NULL,
  Y INTEGER NOT NULL,
  W INTEGER NOT NULL,
  H INTEGER NOT NULL,
  XCOORDS TEXT NOT NULL DEFAULT '',
  YCOORDS TEXT NOT NULL DEFAULT '',
  BGCOLOR TEXT NOT NULL DEFAULT '',
  VGCOLOR TEXT NOT NULL DEFAULT ''
);

CREATE TABLE FIRMEN_STAENDE_REL (FIRMA_ID INTEGER NOT NULL, STAND_ID INTEGER NOT NULL);
CREATE TABLE VORTRAEGE_STAENDE_REL (VORTRAG_ID INTEGER NOT NULL, STAND_ID INTEGER NOT NULL);
CREATE TABLE STAENDE_KARTENELEMENTE_REL (STAND_ID INTEGER NOT NULL, KARTENELEMENT_ID INTEGER NOT NULL);
CREATE TABLE FIRMEN_THEMEN_REL (FIRMA_ID INTEGER NOT NULL, THEMA_ID INTEGER NOT NULL);
CREATE TABLE VORTRAEGE_THEMEN_REL (VORTRAG_ID INTEGER NOT NULL, THEMA_ID INTEGER NOT NULL);

-- ---------------------------------------------------------------------------------------------
-- Companies
--   ID 1 / pid 61  Acme Pharma: main company, one stand (A01), two products, logo. pid 61 is
--                  the default banner target (egcf-eular2012://dbf?persistentId=61).
--   ID 2 / pid 62  Acme Diagnostics: department of Acme Pharma, shares stand A01.
--   ID 3 / pid 63  Biotech Solutions: two stands in two halls (A02, B01), one product.
--   ID 4 / pid 64  Joint Care: no stand.
INSERT INTO FIRMEN (ID, PERSISTENTE_ID, PARENT_ID, NAME, S_ORDER, ADRESSE, PLZ, STADT, LAND,
                    TELEFON, FAX, EMAIL, WEB, INFO, HALLE, STAND, LOGO) VALUES
  (1, 61, -1, 'Acme Pharma GmbH', 'acme pharma gmbh', 'Musterstrasse 1', '10115', 'Berlin', 'Germany',
   '+49 (0)30 1234567', '+49 (0)30 1234568', 'info@acme.example', 'www.example.com/acme',
   'Acme Pharma develops treatments for rheumatic diseases.|Visit us at stand A01.',
   'Hall A', 'A01', 'acme.png'),
  (2, 62, 1, 'Acme Diagnostics', 'acme diagnostics', 'Musterstrasse 1', '10115', 'Berlin', 'Germany',
   '+49 (0)30 1234570', '', 'diagnostics@acme.example', '',
   'The diagnostics division of Acme Pharma.',
   'Hall A', 'A01', ''),
  (3, 63, -1, 'Biotech Solutions AG', 'biotech solutions ag', 'Beispielweg 5', '8001', 'Zurich', 'Switzerland',
   '+41 44 555 00 00', '', 'contact@biotech.example', 'http://www.example.com/biotech',
   'Biologics for inflammatory arthritis.|Find us in Hall A and Hall B.',
   'Hall A|Hall B', 'A02|B01', 'biotech.png'),
  (4, 64, -1, 'Joint Care Ltd', 'joint care ltd', '12 Sample Road', 'SW1A 1AA', 'London', 'United Kingdom',
   '+44 20 7946 0000', '', '', 'www.example.com/jointcare',
   'Patient education on osteoarthritis. No stand this year.',
   '', '', '');

-- ---------------------------------------------------------------------------------------------
-- Talks (dates are relative to the congress days 2026-12-16 and 2026-12-17)
--   ID 1 / pid 3001  2026-12-16 00:00-00:15  Auditorium 1, no stand (past from 16.12. 00:15)
--   ID 2 / pid 3002  2026-12-16 09:00-10:30  stand A03; INFO links the abstract page
--   ID 3 / pid 3003  2026-12-16 08:00 - 2026-12-17 18:00  stands A03 and B02 (runs across both days)
--   ID 4 / pid 3004  2026-12-16 14:00 (begin = end: "starts from")  Room 2; INFO links company 63
--   ID 5 / pid 3005  2026-12-17 00:00-23:59  all day, Workshop room
--   ID 6 / pid 3006  2026-12-17 23:45-23:59  Auditorium 1 (upcoming until 17.12. 23:45)
-- In INFO a '|' becomes <br>, so the HTML uses no '|'. The relative link opens
-- .web/abstracts/a3002.html through TalkAbstractsActivity.
INSERT INTO VORTRAEGE (ID, PERSISTENTE_ID, TITEL, S_ORDER, BEGINN, ENDE, ORT, HALLE, STAND, INFO) VALUES
  (1, 3001, 'Opening session', 'opening session', '2026-12-16 00:00', '2026-12-16 00:15',
   'Auditorium 1', '', '', 'Welcome to the congress.'),
  (2, 3002, 'Imaging in early arthritis', 'imaging in early arthritis', '2026-12-16 09:00', '2026-12-16 10:30',
   '', 'Hall A', 'A03',
   'Ultrasound and MRI in the first year of disease.|<a href="abstracts/a3002.html">Read the abstract</a>'),
  (3, 3003, 'Guided poster tour', 'guided poster tour', '2026-12-16 08:00', '2026-12-17 18:00',
   'Poster area, Hall A and Hall B', 'Hall A|Hall B', 'A03|B02', 'Meet the poster authors in both halls.'),
  (4, 3004, 'Industry symposium: biologics', 'industry symposium: biologics', '2026-12-16 14:00', '2026-12-16 14:00',
   'Room 2', '', '',
   'Sponsored by <a href="egcf-eular2012://dbf?persistentId=63">Biotech Solutions AG</a>.'),
  (5, 3005, 'Osteoarthritis workshop day', 'osteoarthritis workshop day', '2026-12-17 00:00', '2026-12-17 23:59',
   'Workshop room', '', '', 'Hands-on sessions all day.'),
  (6, 3006, 'Closing remarks', 'closing remarks', '2026-12-17 23:45', '2026-12-17 23:59',
   'Auditorium 1', '', '', 'See you next year.');

-- ---------------------------------------------------------------------------------------------
-- Products
--   ID 1 / pid 5001  Acme RA rapid test   company ID 1, SCAN_ID 4711, picture
--   ID 2 / pid 5002  Acme joint gel       company ID 1
--   ID 3 / pid 5003  BioFlex injection    company ID 3
INSERT INTO PRODUKTE (ID, PERSISTENTE_ID, FIRMA_ID, TITEL, S_ORDER, HALLE, STAND, INFO, LOGO, WEB, SCAN_ID) VALUES
  (1, 5001, 1, 'Acme RA rapid test', 'acme ra rapid test', 'Hall A', 'A01',
   'Rheumatoid factor test with results in ten minutes.', 'product_5001.png', 'www.example.com/acme/ra-test', 4711),
  (2, 5002, 1, 'Acme joint gel', 'acme joint gel', 'Hall A', 'A01',
   'Topical gel for joint pain.', '', '', NULL),
  (3, 5003, 3, 'BioFlex injection', 'bioflex injection', 'Hall B', 'B01',
   'Biologic for weekly self-injection.', '', 'http://www.example.com/biotech/bioflex', NULL);

-- ---------------------------------------------------------------------------------------------
-- Themes (ID = PERSISTENTE_ID)
--   -1  root (no content flags, never listed)
--   10  Rheumatoid arthritis  top level; sub-themes 11, 12; company 61; talks 3001, 3003;
--                             banner 1 linking to a web page
--   11  Biologics             under 10; companies 61, 63; talk 3004; FLAGS 1 ("view on map");
--                             tour 1
--   12  Diagnostics           under 10; company 62 (the department: Acme's material group);
--                             talk 3002; splash 1
--   20  Osteoarthritis        top level; company 64; talk 3005
INSERT INTO THEMEN (ID, PERSISTENTE_ID, PARENT_ID, TITEL, S_ORDER, HAT_FIRMEN, HAT_VORTRAEGE, HAT_PRODUKTE,
                    SPLASH_ID, BANNER_ID, BANNER_URL, TOUR_ID, FLAGS) VALUES
  (-1, -1, NULL, 'Themes', 'themes', 0, 0, 0, -1, -1, '', NULL, 0),
  (10, 10, -1, 'Rheumatoid arthritis', 'rheumatoid arthritis', 1, 1, 0, -1, 1, 'http://www.example.com/sponsor', NULL, 0),
  (11, 11, 10, 'Biologics', 'biologics', 1, 1, 0, -1, -1, '', 1, 1),
  (12, 12, 10, 'Diagnostics', 'diagnostics', 1, 1, 0, 1, -1, '', NULL, 0),
  (20, 20, -1, 'Osteoarthritis', 'osteoarthritis', 1, 1, 0, -1, -1, '', NULL, 0);

INSERT INTO TOUREN (ID, TITEL, BGCOLOR, FGCOLOR, THEMA_ID) VALUES
  (1, 'Biologics tour', '0|102|204', '255|255|255', 11);

-- ---------------------------------------------------------------------------------------------
-- Halls and stands
--   Hall A: 101 A01 (Acme Pharma, Acme Diagnostics), 102 A02 (Biotech), 103 A03 (talks 3002,
--           3003), 104 A04 (nobody)
--   Hall B: 201 B01 (Biotech), 202 B02 (talk 3003), 203 B03 and 204 B04 (nobody; they share
--           one map element)
INSERT INTO STAENDE (ID, HALLE, NAME) VALUES
  (101, 'Hall A', 'A01'),
  (102, 'Hall A', 'A02'),
  (103, 'Hall A', 'A03'),
  (104, 'Hall A', 'A04'),
  (201, 'Hall B', 'B01'),
  (202, 'Hall B', 'B02'),
  (203, 'Hall B', 'B03'),
  (204, 'Hall B', 'B04');

-- ---------------------------------------------------------------------------------------------
-- Maps, 1000 x 700 pixels each
--   1 Overview  overview-1000.png  elements 11 (opens map 2), 12 (opens map 3)
--   2 Hall A    hall_a-1000.png    reached from element 11
--   3 Hall B    hall_b-1000.png    reached from element 12
INSERT INTO KARTEN (ID, NAME, LAGEPLANVERWEIS, W, H, PARENT_ELEMENT_ID, NORTH, SOUTH, EAST, WEST, ROTATION) VALUES
  (1, 'Overview', 'overview', 1000, 700, NULL, 52.5230, 52.5190, 13.4130, 13.4070, 0),
  (2, 'Hall A', 'hall.a', 1000, 700, 11, 52.5230, 52.5190, 13.4100, 13.4070, 0),
  (3, 'Hall B', 'hall.b', 1000, 700, 12, 52.5230, 52.5190, 13.4130, 13.4100, 0);

--   11, 12  overview: hall outlines (type 3)
--   21..24  Hall A: stands A01..A04; 25 catering area (no stand)
--   31      Hall B: stand B01 as an L-shaped polygon; 32 stand B02; 33 stands B03 + B04
INSERT INTO KARTENELEMENTE (ID, KARTEN_ID, TYPE, X, Y, W, H, XCOORDS, YCOORDS, BGCOLOR, VGCOLOR) VALUES
  (11, 1, 3,  60, 100, 420, 500, '', '', '200|220|255', '0|0|128'),
  (12, 1, 3, 520, 100, 420, 500, '', '', '200|255|200', '0|128|0'),
  (21, 2, 0, 100, 100, 200, 150, '', '', '255|200|120', '0|0|0'),
  (22, 2, 0, 400, 100, 200, 150, '', '', '255|200|120', '0|0|0'),
  (23, 2, 0, 700, 100, 200, 150, '', '', '255|200|120', '0|0|0'),
  (24, 2, 0, 100, 400, 200, 150, '', '', '255|200|120', '0|0|0'),
  (25, 2, 0, 400, 400, 500, 150, '', '', '220|220|220', '0|0|0'),
  (31, 3, 0, 100, 100, 300, 250, '100|400|400|250|250|100', '100|100|200|200|350|350', '255|200|120', '0|0|0'),
  (32, 3, 0, 500, 100, 200, 150, '', '', '255|200|120', '0|0|0'),
  (33, 3, 0, 500, 400, 300, 150, '', '', '255|200|120', '0|0|0');

-- ---------------------------------------------------------------------------------------------
-- Relations
INSERT INTO STAENDE_KARTENELEMENTE_REL (STAND_ID, KARTENELEMENT_ID) VALUES
  (101, 21), (102, 22), (103, 23), (104, 24),
  (201, 31), (202, 32), (203, 33), (204, 33);

INSERT INTO FIRMEN_STAENDE_REL (FIRMA_ID, STAND_ID) VALUES
  (1, 101), (2, 101), (3, 102), (3, 201);

INSERT INTO VORTRAEGE_STAENDE_REL (VORTRAG_ID, STAND_ID) VALUES
  (2, 103), (3, 103), (3, 202);

INSERT INTO FIRMEN_THEMEN_REL (FIRMA_ID, THEMA_ID) VALUES
  (1, 10), (1, 11), (3, 11), (2, 12), (4, 20);

INSERT INTO VORTRAEGE_THEMEN_REL (VORTRAG_ID, THEMA_ID) VALUES
  (1, 10), (3, 10), (4, 11), (2, 12), (5, 20);

-- ---------------------------------------------------------------------------------------------
-- A stand that no map shows yet: stand 105 A05 in Hall A has no map element; company ID 5 /
-- pid 65 Print Corner stands there (its hall button finds no map).
INSERT INTO STAENDE (ID, HALLE, NAME) VALUES (105, 'Hall A', 'A05');
INSERT INTO FIRMEN (ID, PERSISTENTE_ID, PARENT_ID, NAME, S_ORDER, INFO, HALLE, STAND) VALUES
  (5, 65, -1, 'Print Corner', 'print corner', 'Printing at the congress.', 'Hall A', 'A05');
INSERT INTO FIRMEN_STAENDE_REL (FIRMA_ID, STAND_ID) VALUES (5, 105);

COMMIT;
