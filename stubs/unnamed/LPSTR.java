package unnamed;

/**
 * Stand-in for the Win32 multimedia type LPSTR, which ADPCM_Player's wave-out handlers name.
 * That API is not available here, so this type is empty.
 */
public class LPSTR {
}
