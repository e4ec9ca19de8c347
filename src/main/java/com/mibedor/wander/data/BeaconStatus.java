/*
 * Lists the beacon states with a readable description for each, and maps status text to a state,
 * falling back to UNVERIFIED.
 */
package com.mibedor.wander.data;

public enum BeaconStatus {
  ALIVE("Beacon is working ok and is in the right position"),
  DEAD("Beacon battery/circuitry is dead"),
  MISSING("Beacon can neither be found nor detected"),
  MISPLACED("Beacon can be detected but not found"),
  MISC_BROKEN("Something unknown has happened to the beacon"),
  UNVERIFIED("Beacon isn't ready to go live yet");

  public String description;

  private BeaconStatus(String description) {
    this.description = description;
  }

  /**
   * valueOf is exact and case-sensitive; a null or unmatched string throws, and the catch keeps
   * UNVERIFIED. Example: "ALIVE" gives ALIVE, "alive" gives UNVERIFIED.
   */
  public static BeaconStatus getEnum(String s) {
    BeaconStatus status = BeaconStatus.UNVERIFIED;
    try {
      status = BeaconStatus.valueOf(s);
    } catch (Exception ignored) {
    }
    return status;
  }
}
