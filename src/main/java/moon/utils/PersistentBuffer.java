package moon.utils;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one byte array in a named record store, holding only the latest saved copy.
 */
public class PersistentBuffer
{
	private String storeName;
	private int size;
	private byte data[];

	public PersistentBuffer( String name )
	{
		size = 0;
		data = null;
		storeName = new String( name );

		setSize( 0 );
	}

	public void setSize( int n )
	{
		size = n;

		// We can't have zero size arrays.
		if ( size < 1 )
		{
			data = new byte[1];
		}
		else
		{
			data = new byte[size];
		}
	}

	/**
	 * Returns the live array. Callers fill it before save and read it after load.
	 */
	public byte[] getData()	{ return data; }

	// --------------------------------------------------------------
	// Save the buffer to persistent storage.

	public void save()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore( storeName, true );	// always create flag
			// The new record is stored before the others are deleted, so the previous copy is only
			// removed once the new one exists. Only size bytes are written.
			int id = store.addRecord( data, 0, size );

			// Remove any old records.
			RecordEnumeration enm = store.enumerateRecords( null, null, true );
			while ( enm.hasNextElement() )
			{
				int nextId = enm.nextRecordId();

				if ( nextId != id )
				{
					store.deleteRecord( nextId );
				}
			}
		}
		catch ( RecordStoreException ex )
		{
		}
		finally
		{
			// The store is closed whether or not the call worked, so no open reference is left.
			try { if ( store != null ) store.closeRecordStore(); } catch ( RecordStoreException ex ) { }
		}
	}

	// --------------------------------------------------------------
	// Load the buffer that was previously saved to persistent storage.

	public boolean load()
	{
		boolean success = true;

		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore( storeName, true );	// always create flag

			// Get the saved record (older ones should have been deleted on save).
			int id = store.enumerateRecords( null, null, true ).nextRecordId();

			size = store.getRecordSize( id );
			// Replaces the array, so arrays fetched from getData earlier go stale.
			data = store.getRecord( id );
		}
		catch ( RecordStoreException ex )
		{
			success = false;
		}
		finally
		{
			// The store is closed whether or not the call worked, so no open reference is left.
			try { if ( store != null ) store.closeRecordStore(); } catch ( RecordStoreException ex ) { }
		}

		return success;
	}
}
