import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitWithoutVisitTest {
    @Test
    public void f2OnTheChannelPageEndsWithoutVisitingIt() throws Exception {
        Phone.startToTitle();
        TitleMenuTest.choose(6, 101);
        Phone.keyUntil(-5, () -> GameCanvas.mode == 102);
        Phone.keyUntil(-7, Phone::destroyed);
        Thread.sleep(500);
        assertNull(Phone.lastRequestedUrl());
    }
}
