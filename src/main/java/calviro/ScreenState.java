package calviro;

/**
 * An interface representing screen states.
 */
public interface ScreenState {

    void reset();

    void setActive(boolean active);

    /**
     * Returns the state this screen wants to move to next.
     */
    byte nextState();

}
