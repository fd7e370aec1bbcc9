import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void moreGamesAsksTheHostToOpenTheChannelThenEnds() throws Exception {
        Phone.startToTitle();
        TitleMenuTest.moveTo(2);
        Phone.keyUntil(-5, () -> Phone.destroyed() && Phone.lastRequestedUrl() != null);
        assertEquals(Hero.get("serverUrl"), Phone.lastRequestedUrl());
    }
}
