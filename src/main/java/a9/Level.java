package a9;

/**
 * A prepared level as the common game host can hand it out. BlockOut HD builds its levels in the
 * activity and has none of these (getCurrentLevel answers null).
 */
public class Level {
}
