/*
 * A screen state whose nextState always returns SCREEN_NONE and whose reset and setActive do
 * nothing.
 */
package calviro;

public class EmptyScreen implements ScreenState {
    MainCanvas game;

    public EmptyScreen(MainCanvas game) {
        this.game = game;
    }

    @Override
    public byte nextState() {
        return MainCanvas.SCREEN_NONE;
    }

    @Override
    public void reset() {
    }

    @Override
    public void setActive(boolean active) {
    }
}
