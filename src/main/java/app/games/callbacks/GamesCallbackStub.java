package app.games.callbacks;

/**
 * Empty subclass that adds no behavior beyond NoOpGamesCallbacks.
 */
public class GamesCallbackStub extends NoOpGamesCallbacks {
}
