/*
 * Enumerates four rotation values, ROTATE_0 through ROTATE_270, and holds no other state.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * Supported rotations.
 */
public enum Rotation2 {
  ROTATE_0,
  ROTATE_90,
  ROTATE_180,
  ROTATE_270
}
