import javax.microedition.rms.RecordStore;

public class RecordStoreUtil {

  static RecordStore store; 

  /** Returns whether the record was saved. */
  public static boolean saveRecord(String name, byte[] rec) {
    // Opening without creating first tells whether the store exists yet.
    openStore(name);
    try {
      if (store == null) {
        store = RecordStore.openRecordStore(name, true);
        // add a placeholder record so that record 1 exists
        byte[] placeholder = new byte[1];
        placeholder[0] = 0;
        // setRecord fails on a record ID that was never added, so the first save needs this.
        store.addRecord(placeholder,0,placeholder.length);
      }
      
      // Only record 1 is ever used; it is simply overwritten
        store.setRecord(1, rec, 0, rec.length);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      closeStore();
    }
  }

  public static byte[] loadRecord(String name) {

      byte[] rec = null;
      openStore(name);
        
      if (store == null) {
        // A store that was never saved yields null rather than an empty array.
        return null;
      }
      try {
          // The save/open game is restricted to use record 1
          rec = store.getRecord(1);
      } catch (Exception e) {
            e.printStackTrace();
      } finally {
          closeStore();
      }
      return rec;
  }
  
  /**
   * Opens the named recordStore for use, without creating it
   */
  
  public static void openStore(String name) {
      
      try {
          
          // On failure store keeps whatever value it had before.
          store = RecordStore.openRecordStore(name, false);           
          
      } catch (Exception e) {
        // The recordStore doesn't yet exist
      }
  } 
  
  /**
   * Closes the RecordStore
   */
  
  public static void closeStore() {
      if (store == null)
        return;
      try {
          store.closeRecordStore();
          // Cleared only after a successful close.
          store = null;
      } catch (Exception e) {
        e.printStackTrace(); 
      }            
  } 

}
