/**
 * One moving piece of an EffectAnimation: its place, its step per frame, and how many frames it
 * lives. A piece that hits something, or outlives its span, is hidden.
 */
final class SpritePart {
    int x;
    int y;
    int stepX;
    int stepY;
    int age;
    int lifeSpan;
    boolean hidden;

    SpritePart(int x, int y, int stepX, int stepY, int lifeSpan) {
        this.x = x;
        this.y = y;
        this.stepX = stepX;
        this.stepY = stepY;
        this.lifeSpan = lifeSpan;
    }
}
