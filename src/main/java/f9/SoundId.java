package f9;

/**
 * The sound effects of the game. The game plays them by index: 1 when a brick is pushed, 2 when a
 * group is cleared.
 */
public enum SoundId {
    PUSH,
    CLEAR;

    /**
     * Only 1 and 2 are valid, and they are not the ordinals. Any other index throws
     * IllegalArgumentException.
     */
    public static SoundId fromIndex(int index) {
        switch (index) {
            case 1:
                return PUSH;
            case 2:
                return CLEAR;
            default:
                throw new IllegalArgumentException("No sound with index " + index);
        }
    }
}
