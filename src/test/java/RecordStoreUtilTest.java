import static org.junit.Assert.*;

import org.junit.Test;

public class RecordStoreUtilTest {
  @Test
  public void loadsNullThenTheLastSave() throws Exception {
    // The game's loop saves too: hold it off while the shared store is in use.
    synchronized (GameCanvasTest.game()) {
      assertNull(RecordStoreUtil.loadRecord("never"));
      RecordStoreUtil.saveRecord("test", new byte[] {1, 2});
      assertArrayEquals(new byte[] {1, 2}, RecordStoreUtil.loadRecord("test"));
      RecordStoreUtil.saveRecord("test", new byte[] {3});
      assertArrayEquals(new byte[] {3}, RecordStoreUtil.loadRecord("test"));
    }
  }
}
