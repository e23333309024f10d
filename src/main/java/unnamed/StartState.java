package unnamed;

public final class StartState extends FieldState {

    public StartState(PlayerField screen, PlayField field) {
        super(screen, field);
    }

    @Override
    public final byte getState() {
        // This override always returns 1.
        return (byte)1;
    }
}
