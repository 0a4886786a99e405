/*
 * Stores each int as its own record of four big-endian bytes written by DataOutputStream. The
 * constructor opens the store, creating it when absent. addInt appends a value and returns the
 * record id that writeInt and readInt later take, and closeStore releases the store. Every RMS or
 * stream failure is printed and swallowed, so callers get a default instead: a null store, id 0,
 * value 0 or false.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Keeps single int values as records in a named RMS record store.
public final class RecordStore2 {

    private String name;
    /**
     * Set once by the constructor; holds null when the open failed.
     */
    public RecordStore recordStore;

    public RecordStore2(String name) {
        this.name = name;
        recordStore = openStore();
    }

    /**
     * Passing true creates the store when none exists under this name; on any RecordStoreException
     * the trace is printed and null is returned.
     */
    public final RecordStore openStore() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return rs;
    }

    public final void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the value into a fresh four-byte array and appends it. The result is the id the
     * store assigned, or 0 when anything failed, a value RMS never hands out since its ids start
     * at 1. Example: adding 300 stores bytes 00 00 01 2C.
     */
    public final int addInt(int it) {
        int id = 0;
        byte[] rec = null;
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        DataOutputStream datastream = new DataOutputStream(bytestream);

        try {

            datastream.writeInt(it);
            rec = bytestream.toByteArray();
            id = recordStore.addRecord(rec, 0, rec.length);
            datastream.close();
            bytestream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return (id);
    }

    /**
     * Replaces the whole record with the four bytes of the new value; id must be one returned
     * earlier by addInt, otherwise the InvalidRecordIDException is printed and nothing changes.
     */
    public final void writeInt(int it, int id) {
        byte[] rec = null;
        ByteArrayOutputStream bytestream
                = new ByteArrayOutputStream();
        DataOutputStream datastream
                = new DataOutputStream(bytestream);

        try {

            datastream.writeInt(it);

            rec = bytestream.toByteArray();
            recordStore.setRecord(id, rec, 0, rec.length);
            datastream.close();
            bytestream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public final boolean hasRecords() {
        boolean ret = false;
        try {
            // A store that is not open counts as empty.
            if (recordStore.getNumRecords() > 0) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Decodes the first four bytes of the record as a big-endian int, so bytes 00 00 01 2C give
     * 300; any failure yields 0, which cannot be told apart from a stored zero.
     */
    public final int readInt(int id) {
        DataInputStream dataIn;
        int val = 0;
        try {
            byte[] data = recordStore.getRecord(id);
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(in);
            val = dataIn.readInt();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return val;
    }
}
