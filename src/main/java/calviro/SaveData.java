package calviro;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

/**
 * Keeps settings and progress as one record in the RMS store STORE_NAME. The field order in save()
 * and load() must match: two booleans, six little-endian ints, then four booleans, 30 bytes in
 * all.
 */
public class SaveData {

    private static final String STORE_NAME = "MET_NURT_RMS";
    private static final byte FLAG_ONE = 1;
    /**
     * size of the internal store buffer
     */
    private static final int BUFFER_SIZE = 4096;

    private byte[] data;
    /**
     * this is the buffer position (length)
     */
    private int position;
    private RecordStore store;
    /**
     * these are all the save game variables
     */
    byte dialogType;
    boolean firstFarmVisit;
    boolean firstBarVisit;
    boolean firstRuinsVisit;
    boolean firstCityVisit;
    boolean hasSavedGame;
    int currentCity;
    int titleRank;
    int titleCategory;
    int educationScore;
    String playerName;
    int politicsScore;
    int healthScore;
    int musicPoints;
    int sportPoints;
    int gamePoints;
    /**
     * whether music is enabled
     */
    boolean soundEnabled = true;
    MainCanvas game;

    public SaveData(MainCanvas g) {
        playerName = "格利夫";
        this.game = g;
        this.data = new byte[BUFFER_SIZE];
        try {
            this.load();
        } catch (Exception ex) {
            // Any read failure, such as a record too short for the layout, wipes the store, and
            // the fields keep their defaults.
            deleteStore();
        }
    }

    private void deleteStore() {
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception ex) {
        }
        System.out.println("RMS deleted successfully!");
    }

    /**
     * this method reads a boolean value from the buffer
     */
    private boolean readBoolean() {
        switch (readByte()) {
            // Only a byte of exactly 1 reads as true.
            case FLAG_ONE:
                return true;

            default:
                return false;
        }
    }

    /**
     * this method reads a byte value from the buffer
     */
    private byte readByte() {
        position++;
        return data[(position - 1)];
    }

    /**
     * this method reads an char value from the buffer
     */
    private char readChar() {
        char low;
        char high;

        low = ((char) (readByte() & 0xff));
        high = ((char) ((readByte() << 8) & 0xff00));

        return (char) (low | high);
    }

    /**
     * this method loads the data from the record store
     */
    public void load() {
        // make sure it is loaded
        if (openStore()) {
            // read all the data
            position = 0;
            soundEnabled = readBoolean();
            hasSavedGame = readBoolean();
            currentCity = readInt();
            titleRank = readInt();
            titleCategory = readInt();
            educationScore = readInt();
            politicsScore = readInt();
            healthScore = readInt();
            // get all the flags
            firstCityVisit = readBoolean();
            firstBarVisit = readBoolean();
            firstRuinsVisit = readBoolean();
            firstFarmVisit = readBoolean();
            System.out.println("load" + currentCity);
        }
    }

    /**
     * this method reads a little-endian int from the buffer
     */
    private int readInt() {
        int byte0;
        int byte1;
        int byte2;
        int byte3;

        // Masking stops sign extension: without & 0xff, a byte of 0xFF would read as -1 and set
        // all the upper bits. Bytes 01 02 00 00 give 0x0201 = 513.
        byte0 = (readByte() & 0xff);
        byte1 = ((readByte() << 8) & 0xff00);
        byte2 = ((readByte() << 16) & 0xff0000);
        byte3 = ((readByte() << 24) & ~(0x00ffffff));

        return byte0 | byte1 | byte2 | byte3;
    }

    /**
     * this method opens the record store
     */
    private boolean openStore() {
        try {
            // try to open the store for reading
            store = RecordStore.openRecordStore(STORE_NAME, false);
            // A fresh store numbers its first record 1, and writeStore deletes and re-creates the
            // store before adding, so the data stays at ID 1. Replacing data with the record also
            // sets the buffer length the next save writes.
            data = store.getRecord(1);
            store.closeRecordStore();
            store = null;
            return true;
        } catch (Exception ex) {
            // it couldnt open the store, or it could but the record is missing
            position = 0;
            closeStore();
        }
        return false;
    }

    private String readString() {
        byte[] array;
        String ret;
        int len;
        // Reads a 4-byte length, then that many UTF-8 bytes; a decoding failure gives null.
        len = readInt();
        array = new byte[len];
        for (int i = 0; i < array.length; i++) {
            array[i] = readByte();
        }
        try {
            ret = new String(array, "UTF-8");
        } catch (Exception ex) {
            ret = null;
        }
        return ret;
    }

    /**
     * this method sets all the data to "new" values
     */
    public void reset() {
        System.out.println("save reseted");
        hasSavedGame = false;
        firstCityVisit = true;
        firstBarVisit = true;
        firstRuinsVisit = true;
        firstFarmVisit = true;
        dialogType = 0;
        playerName = "格利夫";
        titleRank = 0;
        titleCategory = 0;
        educationScore = 0;
        politicsScore = 0;
        healthScore = 0;
        currentCity = 0;
        Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }

    /**
     * this method writes a boolean value to the buffer
     */
    private void writeBoolean(boolean value) {
        if (value) {
            writeByte(FLAG_ONE);
        } else {
            writeByte((byte) 0);
        }
    }

    /**
     * this method writes a byte value to the buffer
     */
    private void writeByte(byte value) {
        // There is no bounds check, so writing past the buffer throws.
        data[position] = value;
        position++;
    }

    /**
     * this method writes an char value to the buffer
     */
    private void writeChar(char value) {
        byte low;
        byte high;

        low = ((byte) (value & 0xff));
        high = ((byte) ((value & 0xff00) >> 8));

        writeByte(low);
        writeByte(high);
    }

    /**
     * this saves the data to the record store
     */
    public void save() {
        position = 0;
        // Set before writing so every stored record carries hasSavedGame true; reset() clears it.
        hasSavedGame = true;
        writeBoolean(soundEnabled);
        writeBoolean(hasSavedGame);
        writeInt(currentCity);
        writeInt(titleRank);
        writeInt(titleCategory);
        writeInt(educationScore);
        writeInt(politicsScore);
        writeInt(healthScore);
        // write all the flags to the buffer
        writeBoolean(firstCityVisit);
        writeBoolean(firstBarVisit);
        writeBoolean(firstRuinsVisit);
        writeBoolean(firstFarmVisit);
        // write the buffer to the store
        writeStore();
        System.out.println("save" + currentCity);
    }

    /**
     * this method writes a little-endian int to the buffer
     */
    private void writeInt(int value) {
        byte byte0;
        byte byte1;
        byte byte2;
        byte byte3;

        byte0 = ((byte) (value & 0xff));
        byte1 = ((byte) ((value & 0xff00) >> 8));
        byte2 = ((byte) ((value & 0xff0000) >> 16));
        byte3 = ((byte) ((value & ~(0x00ffffff)) >> 24));

        writeByte(byte0);
        writeByte(byte1);
        writeByte(byte2);
        writeByte(byte3);
    }

    /**
     * this resaves the data to persistant memory
     */
    private void writeStore() {
        try {
            // The old store is removed first so that addRecord creates record 1 again. If the
            // re-create step then fails, no save remains.
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception ex) {
            System.out.println("DELETE: " + ex);
        }

        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // write an update to the record store
            store.addRecord(data, 0, data.length);
            // close the store
            store.closeRecordStore();
            store = null;
        } catch (Exception ex) {
            System.out.println("SAVE: " + ex);
            closeStore();
        }
    }

    /**
     * Closes a store that a failed load or save left open, so the next save can delete it.
     */
    private void closeStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        store = null;
    }

    private void writeString(String value) {
        byte[] ba = null;

        try {
            ba = value.getBytes("UTF-8");
        } catch (Exception e) {
        }

        writeInt(ba.length);
        for (int i = 0; i < ba.length; i++) {
            writeByte(ba[i]);
        }
    }
}
