import org.junit.Test;

public class EndingTest {
    @Test
    public void killingTheLastBossShowsTheEndingThenTheTitle() {
        Phone.startSaved(14, 0, 128, 160, new byte[] {1, 1, 1, 1, 0}, new byte[] {1, 1, 10, 1, 0}, new byte[12]);
        Phone.defeat(28);
        Phone.waitUntil(() -> GameCanvas.mode == 30, 5000);
        Phone.waitUntil(() -> GameCanvas.mode == 2, 20000);
    }
}
