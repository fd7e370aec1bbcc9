/**
 * A script variable, declared by the script command '?' and read by name or by its slot in
 * GameCanvas.charSlots.
 */
final class GameState {
    String name;
    int value;
}
