package app.games.callbacks;

/**
 * Empty subclass that adds no behavior beyond GamesCallbackBase2.
 */
public class GamesCallbackStub extends GamesCallbackBase2 {
}
