package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Options screen with three rows: sound toggle (0), reset levels (1) and back (2). selectedIndex
 * always stays in 0..2.
 */
public final class OptionsScreen extends Screen {
	private Image titleImage;
	/**
	 * Row 0 is sound, 1 is reset levels, 2 is back.
	 */
	private int selectedIndex = 0;
	
	// Constructor
	public OptionsScreen() {
	}
	
	public final void paint(Graphics g) {
		// Color the background
		g.setColor( 0x000000 );
		// Clears the whole screen each frame, since the menu text is drawn over what was there
		// before.
		g.fillRect( 0, 0, canvas.getWidth(), canvas.getHeight() );
		
		// Draw the title
		g.drawImage( titleImage, canvas.getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP );
		
		// Sounds enabled
		setItemColor( 0, g );
		// Yes and No also go through Strings.get, so the value follows the chosen language.
		g.drawString( Strings.get( "SoundsEnabled" ) + " : " + Strings.get( Settings.soundEnabled ? "Yes" : "No" ), canvas.getWidth() / 2, 68, Graphics.HCENTER | Graphics.BASELINE );
		
		// Reset levels
		setItemColor( 1, g );
		g.drawString( Strings.get( "ResetLevels" ), canvas.getWidth() / 2, 86, Graphics.HCENTER | Graphics.BASELINE );
		
		// Back
		setItemColor( 2, g );
		g.drawString( Strings.get( "Back" ), canvas.getWidth() / 2, 104, Graphics.HCENTER | Graphics.BASELINE );
	}
	
	private void setItemColor( int index, Graphics g ) {
		// Set the color to the highlighted color if the index is equal to the current index, otherwise set it to
		// the 'dim' color.
		g.setColor( selectedIndex == index ? 0xFFFFFF : 0x888888 );
	}
	
	public final void update() {
		KeyState.poll( canvas );
		
		if( KeyState.isPressed( GameCanvas.DOWN_PRESSED ) ) {
			// Example: DOWN on row 2 gives 3, which wraps to 0.
			selectedIndex++;
			
			// Wrapping from the last row back to the first plays no sound; only moves that stay in
			// range play it.
			if( selectedIndex >= 3 ) {
				selectedIndex -= 3;
			} else {
				// Play menu sound
				SoundManager.getInstance().playMenu();
			}
		} else if( KeyState.isPressed( GameCanvas.UP_PRESSED ) ) {
			selectedIndex--;
			
			// Moving up from row 0 wraps to row 2 (-1 + 3) without the menu sound.
			if( selectedIndex < 0 ) {
				selectedIndex += 3;
			} else {
				// Play menu sound
				SoundManager.getInstance().playMenu();
			}
		}
		
		// FIRE is checked apart from the arrows, so a frame with DOWN and FIRE acts on the row
		// just reached.
		if( KeyState.isPressed( GameCanvas.FIRE_PRESSED ) ) {
			if( selectedIndex == 0 ) {
				// Invert the setting
				Settings.soundEnabled = !Settings.soundEnabled;
				
				// Play menu sound
				SoundManager.getInstance().playMenu();
			} else if( selectedIndex == 1 ) {
				try {
					// Opening with true creates the store if it does not exist yet, so the record
					// count below is 0 on first use.
					RecordStore recordStore = RecordStore.openRecordStore( "TDELevels", true );
					
					// If no levels have been recorded in the record store, append a record. Otherwise, just update
					// record 1.
					if( recordStore.getNumRecords() == 0 ) {
						// In a new store the first added record gets ID 1, which is the ID later
						// resets overwrite.
						appendRecord( recordStore, 1 );
					} else {
						// Record 1 is taken to hold the highest unlocked level; writing 1 resets
						// progress to the first level.
						updateRecord( recordStore, 1 );
					}
					
					// The helpers swallow their own exceptions, so closing always runs.
					recordStore.closeRecordStore();
				} catch( RecordStoreException e ) {
					e.printStackTrace();
				}
				
				// The screen returns to the main menu even if the reset failed.
				canvas.setScreen( new MainMenuScreen() );
			} else if( selectedIndex == 2 ) {
				// Back builds a new MainMenuScreen, just as a reset does.
				canvas.setScreen( new MainMenuScreen() );
			}
		}
		
		// Runs after all key checks so that isPressed in the next frame compares against this
		// frame's keys.
		KeyState.updateKeys();
	}
	
	public final void load() {
		try {
			// If loading fails, titleImage stays null and paint passes null to drawImage.
			titleImage = Image.createImage( "/Title.png" );
		} catch( IOException e ) {
			e.printStackTrace();
		}
	}
	
	public final void unload() {
		// load must run again before paint, or drawImage gets a null image.
		titleImage = null;
	}
	
	/**
	 * Writes a single 4-byte big-endian int as record 1, the same layout appendRecord produces.
	 */
	private static void updateRecord( RecordStore recordStore, int highestLevel ) {
		try {
			// open up output byte stream
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			
			// open up a dataoutputstream
			DataOutputStream dataOutputStream = new DataOutputStream( byteOutputStream );
			
			// writeInt stores 4 bytes big-endian, so 1 becomes 00 00 00 01.
			dataOutputStream.writeInt( highestLevel );
			
			dataOutputStream.flush();
			
			// save changes to data
			byte[] data = byteOutputStream.toByteArray();
			
			// setRecord replaces the whole record, so it stays exactly 4 bytes long.
			recordStore.setRecord( 1, data, 0, data.length );
			
			// close streams
			byteOutputStream.close();
			// Closing a ByteArrayOutputStream has no effect, so the order of these closes does not
			// matter.
			dataOutputStream.close();
		} catch( Exception e ) {
			// Errors are discarded; the caller cannot tell whether the write happened.
			e.toString();
		}
	}
	
	/**
	 * Used only on an empty store, so the record it adds becomes record 1.
	 */
	private static void appendRecord( RecordStore recordStore, int highestLevel ) {
		try {
			// open up output byte stream
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			
			// open up a dataoutputstream
			DataOutputStream dataOutputStream = new DataOutputStream( byteOutputStream );
			
			dataOutputStream.writeInt( highestLevel );
			
			dataOutputStream.flush();
			
			// save changes to data
			byte[] data = byteOutputStream.toByteArray();
			
			// append record
			recordStore.addRecord( data, 0, data.length );
			
			// close streams
			byteOutputStream.close();
			dataOutputStream.close();
		} catch( Exception e ) {
			// As in updateRecord, a failure is dropped and the store may stay empty.
			e.toString();
		}
	}
}
