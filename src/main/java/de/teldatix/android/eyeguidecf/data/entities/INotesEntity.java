package de.teldatix.android.eyeguidecf.data.entities;

/**
 * Common entity interface for company, product and talk.
 */
public interface INotesEntity extends IFnCEntity {
}
