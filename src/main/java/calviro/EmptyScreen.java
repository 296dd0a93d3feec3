package calviro;

/**
 * A screen with no behaviour.
 */
public class EmptyScreen implements ScreenState {
    MainCanvas game;

    public EmptyScreen(MainCanvas game) {
        this.game = game;
    }

    @Override
    public byte nextState() {
        // Always returns 0, whatever happens.
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public void setActive(boolean active) {
    }
}
