/*
 * The field state that reports code 1, keeping the base behaviour unchanged.
 */
package unnamed;

public final class StartState extends FieldState {

    public StartState(PlayerField game, PlayField playField) {
        super(game, playField);
    }

    @Override
    public final byte getState() {
        return (byte)1;
    }
}
