/*
 * Stand-in for STooltip's Position (cl.jesualex.stooltip), which no registry serves.
 *
 * What it does here: says where Tooltip puts its bubble relative to the anchor view. The app only
 * asks for BOTTOM (below the anchor), so that is the only value.
 */
package cl.jesualex.stooltip;

public enum Position {
    BOTTOM
}
