import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void moreGamesAsksTheHostToOpenTheChannelThenEnds() throws Exception {
        Phone.startToTitle();
        TitleMenuTest.moveTo(2);
        TitleMenuTest.keyUntil(-5, () -> Phone.destroyed() && Phone.lastRequestedUrl() != null);
        assertEquals(TitleMenuTest.field("serverUrl"), Phone.lastRequestedUrl());
    }
}
