package unnamed;

import javax.microedition.media.Manager;

/**
 * Tests and determines which file types the device supports.
 */
public final class AudioSupport {
    /// Constructors ///

    // Hidden constructor for a static utility class
    private AudioSupport() {}
    

    /// Methods ///

    /**
     * Determines whether WAV files are supported on this device.
     * @return True if supported, false if not.
     */
    public static boolean isWavSupported() {
        // This stays false when the device reports no content types at all.
        boolean result = false;

        // Retrieve supported types
        String[] types = Manager.getSupportedContentTypes(null);

        // Check every type to see if audio/x-wav is included
        for(int i = 0; i < types.length; ++i) {
            // Is this it?
            if(types[i].equalsIgnoreCase("audio/x-wav")) {
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Determines whether AMR-NB files are supported on this device.
     * @return True if supported, false if not.
     */
    public static boolean isAmrSupported() {
        boolean result = false;

        // Retrieve supported types
        String[] types = Manager.getSupportedContentTypes(null);

        // Check every type to see if audio/amr is included
        for(int i = 0; i < types.length; ++i) {
            // Is this it?
            if(types[i].equalsIgnoreCase("audio/amr")) {
                result = true;
                break;
            }
        }
        
        return result;
    }


    /**
     * Determines whether AMR-WB files are supported on this device.
     * @return True if supported, false if not.
     */
    public static boolean isAmrWbSupported() {
        boolean result = false;

        // Retrieve supported types
        String[] types = Manager.getSupportedContentTypes(null);

        // Check every type to see if audio/amr-wb is included
        for(int i = 0; i < types.length; ++i) {
            // Is this it?
            if(types[i].equalsIgnoreCase("audio/amr-wb")) {
                result = true;
                break;
            }
        }
        
        return result;
    }
}
