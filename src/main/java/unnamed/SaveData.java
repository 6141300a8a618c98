package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds the state read by load in static fields, so one saved game exists at a time; clear
 * releases it.
 */
public final class SaveData {
	public static TiledLayer backLayer, frontLayer;
	public static Sprite player;
	public static Vector[] bouldersByRow;
	public static Vector[] risingBlocksByRow;
	public static PairMapper[] teleporters;
	public static int savedLevel, coinCount;
	
	// Private constructor so this class cannot be instantiated
	private SaveData() {
	}
	
	/**
	 * True when the save store holds any record; the store is created empty if missing.
	 */
	public static boolean hasSaveData() {
		int numRecords = 0;
		try {
			RecordStore rs = RecordStore.openRecordStore( "TDSaveData", true );
			numRecords = rs.getNumRecords();
			rs.closeRecordStore();
		} catch( RecordStoreException e ) {
			e.printStackTrace();
		}
		
		if( numRecords != 0 ) {
			return true;
		}
		
		return false;
	}
	
	public static void save( TiledLayer backLayer, TiledLayer frontLayer, Sprite player, int level ) {
		try {
			// Open up output byte stream
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			
			// Open up a dataoutputstream
			DataOutputStream dataOutputStream = new DataOutputStream( byteOutputStream );
			
			// Layout: level, player x, player y, columns, rows, then per cell back tile and front
			// tile, row by row. load must read in exactly this order.
			dataOutputStream.writeInt( level );
			
			dataOutputStream.writeInt( player.getX() );
			dataOutputStream.writeInt( player.getY() );
			
			dataOutputStream.writeInt( backLayer.getColumns() );
			dataOutputStream.writeInt( backLayer.getRows() );
			for( int i = 0; i < backLayer.getRows(); i++ ) {
				for( int j = 0; j < backLayer.getColumns(); j++ ) {
					// Back and front cells are interleaved, so the frontLayer must have at least
					// the backLayer's size.
					dataOutputStream.writeInt( backLayer.getCell( j, i ) );
					dataOutputStream.writeInt( frontLayer.getCell( j, i ) );
				}
			}
			
			dataOutputStream.flush();
			
			// Save data to record store
			byte data[]	= byteOutputStream.toByteArray();
			// Checked before opening, since hasSaveData opens and closes the same store itself.
			boolean modify = hasSaveData();
			RecordStore rs = RecordStore.openRecordStore( "TDSaveData", true );
			try {
				if( modify ) {
					// Record 1 is the only record used; a 10x8 map saves 5*4 + 160*4 = 660 bytes.
					rs.setRecord( 1, data, 0, data.length );
				} else {
					rs.addRecord( data, 0, data.length );
				}
			} finally {
				rs.closeRecordStore();
			}
			
			// Close streams
			byteOutputStream.close();
			dataOutputStream.close();
		} catch( Exception e ) {
			e.toString();
		}
	}
	
	public static void load() {
		try {
			// Open up the record store
			RecordStore rs = RecordStore.openRecordStore( "TDSaveData", true );
			
			// Throws if no save exists; the catch then leaves the static fields partly set.
			byte data[] = rs.getRecord( 1 );
			
			rs.closeRecordStore();
			
			// Open up a bytearrayinputstream from the retrieved data
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream( data );
			
			// Open up a datainputstream
			DataInputStream dataInputStream = new DataInputStream( byteInputStream );
			
			savedLevel = dataInputStream.readInt();
			
			// Load the player
			player = new Sprite( Image.createImage( "/player.png" ) );
			player.setPosition( dataInputStream.readInt(), dataInputStream.readInt() );
			
			// Load the tile layers
			int columns = dataInputStream.readInt();
			int rows = dataInputStream.readInt();
			// Both layers use 16x16 tiles, and the sizes come from the saved columns and rows.
			backLayer = new TiledLayer( columns, rows, Image.createImage( "/back.png" ), 16, 16 );
			frontLayer = new TiledLayer( columns, rows, Image.createImage( "/front.png" ), 16, 16 );
			// One boulder and rising block list per map row, filled below as the cells are read.
			bouldersByRow = new Vector[ rows ];
			risingBlocksByRow = new Vector[ rows ];
			
			teleporters = new PairMapper[ 4 ];
			teleporters[ 0 ] = new PairMapper();
			teleporters[ 1 ] = new PairMapper();
			teleporters[ 2 ] = new PairMapper();
			teleporters[ 3 ] = new PairMapper();
			// Counted again from front tile 2 instead of being stored in the save.
			coinCount = 0;
			
			for( int i = 0; i < backLayer.getRows(); i++ ) {
				bouldersByRow[ i ] = new Vector();
				risingBlocksByRow[ i ] = new Vector();
				
				for( int j = 0; j < backLayer.getColumns(); j++ ) {
					int back = dataInputStream.readInt();
					int front = dataInputStream.readInt();
					backLayer.setCell( j, i, back );
					frontLayer.setCell( j, i, front );
					
					if( front == 2 ) {
						coinCount++;
					} else if( front == 1 ) {
						// Front tile 1 in the last two rows is not turned into a boulder.
						if( i == backLayer.getRows() - 1 || i == backLayer.getRows() - 2 ) {
							continue;
						} else {
							Boulder boulder = new Boulder( j, i );
							bouldersByRow[ i ].addElement( boulder );
						}
					} else if( front == 4 ) {
						// Front tile 4 in row 1 is not turned into a rising block.
						if( i == 1 ) {
							continue;
						} else {
							RisingBlock block = new RisingBlock( j, i );
							risingBlocksByRow[ i ].addElement( block );
						}
					} else if( front == 5 ) {
						// Tiles 5 to 8 select teleporters 0 to 3; a later matching tile overrides an
						// earlier position.
						teleporters[ 0 ].setPair( j, i );
					} else if( front == 6 ) {
						teleporters[ 1 ].setPair( j, i );
					} else if( front == 7 ) {
						teleporters[ 2 ].setPair( j, i );
					} else if( front == 8 ) {
						teleporters[ 3 ].setPair( j, i );
					}
				}
			}
			
			// Close the inputstreams
			byteInputStream.close();
			dataInputStream.close();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	public static void clear() {
		backLayer = null;
		frontLayer = null;
		player = null;
		bouldersByRow = null;
		risingBlocksByRow = null;
		teleporters = null;
	}
}
