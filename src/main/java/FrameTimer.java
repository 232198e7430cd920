/**
 * Held by GameCanvas; the loop keeps its own frame timing.
 */
public final class FrameTimer {
}
