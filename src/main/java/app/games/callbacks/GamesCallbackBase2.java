package app.games.callbacks;

/**
 * The no-op callbacks under their older name: GamesCallbackStub still extends it.
 */
public class GamesCallbackBase2 extends NoOpGamesCallbacks {
}
