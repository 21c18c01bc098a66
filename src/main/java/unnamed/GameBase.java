package unnamed;

/**
 * Thin abstract subclass of FullScreenCanvas.
 */
public abstract class GameBase extends FullScreenCanvas {}
