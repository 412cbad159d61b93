/*
 * Enumerates sixteen upper-case field names; the shown accessors use string literals instead.
 */
package de.teldatix.eyeguide.json.entities;

public enum FirmaFeld {
ID,
NAME,
ADRESSE,
ORT,
PLZ,
LAND,
TELEFON,
FAX,
EMAIL,
WEB,
INFO,
HALLE,
STAND,
LOGO_ID,
PERSITENTE_ID,
PARENT_ID
}
