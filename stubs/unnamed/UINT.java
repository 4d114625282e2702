package unnamed;

/**
 * Stand-in for the Win32 multimedia type UINT, which ADPCM_Player's wave-out handlers name.
 * That API is not available here, so this type is empty.
 */
public class UINT {
}
