import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksThenTheChannelPageVisitsTheChannelAndEnds() throws Exception {
        Phone.startToTitle();
        TitleMenuTest.choose(6, 101);
        Phone.keyUntil(-7, () -> GameCanvas.mode == 2);
        TitleMenuTest.choose(6, 101);
        Phone.keyUntil(-5, () -> GameCanvas.mode == 102);
        Phone.keyUntil(-5, () -> Phone.destroyed() && Phone.lastRequestedUrl() != null);
        assertEquals(Hero.get("serverUrl"), Phone.lastRequestedUrl());
    }
}
