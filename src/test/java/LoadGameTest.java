import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LoadGameTest {
    /** One record as the save in mode 29 writes it: scene 1, hero at (160, 192) with 1234 gold. */
    static byte[] save() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        int[] ints = {1, 0, 160, 192, 1234, 3, 50, 80, 120, 30, 60, 15, 9, 2};
        for (int v : ints) {
            o.writeInt(v);
        }
        // bagSlots, bagItems, columnSource, weaponLeft, flags, counters, imageBuffer
        int[] lengths = {4, 36, 36, 16, 5, 5, 12};
        for (int n : lengths) {
            o.writeInt(n);
            o.write(new byte[n]);
        }
        return b.toByteArray();
    }

    @Test
    public void loadIsOfferedWithASaveAndRestoresIt() throws Exception {
        Phone.start();
        byte[] record = save();
        RecordStore store = RecordStore.openRecordStore("HWRMS", true);
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        Phone.toTitle();
        TitleMenuTest.keyUntil(-4, () -> (Integer) TitleMenuTest.field("exp") != 0);
        assertEquals(1, TitleMenuTest.field("exp"));
        TitleMenuTest.keyUntil(-5, () -> GameCanvas.mode != 2);
        Phone.waitUntil(() -> GameCanvas.mode == 6, 20000);
        assertEquals(1, GameCanvas.charSlots[2].value);
        assertEquals(160, GameCanvas.player.posX);
        assertEquals(192, GameCanvas.player.posY);
        assertEquals(1234, GameCanvas.player.cooldown);
    }
}
