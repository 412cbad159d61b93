/*
 * Source of positions that can push fixes to one assigned listener, and can prompt the user to
 * enable the underlying location service.
 */
package de.teldatix.android.eyeguidecf.localization;

public interface PositionProvider {

    Position getPosition();

    void deactivatePositionListener();

    void activatePositionListener();

    boolean isPositionListenerActive();

    void assignPositionListener(PositionListener listener);

    boolean requiresManualActivation();

    void showActivationUI();

    public interface PositionListener {
        boolean positionReceived(Position location);
    }

}
