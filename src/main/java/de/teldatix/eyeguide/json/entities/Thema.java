/*
 * Adds no fields; its implicit constructor leaves an empty JSON object.
 */
package de.teldatix.eyeguide.json.entities;

public class Thema extends EyeGuideEntity {

}
