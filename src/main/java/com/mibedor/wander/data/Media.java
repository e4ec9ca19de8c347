/*
 * Holds links or keys for a small and a large media item plus a height-to-width ratio. Jackson
 * fills it and skips unknown fields, and equality depends only on the two media strings.
 */
package com.mibedor.wander.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Media {
  private String smallMedia;
  private String largeMedia;
  private double heightToWidthRatio;

  public String getSmallMedia() {
    return smallMedia;
  }

  public void setSmallMedia(String smallMedia) {
    this.smallMedia = smallMedia;
  }

  public String getLargeMedia() {
    return largeMedia;
  }

  public void setLargeMedia(String largeMedia) {
    this.largeMedia = largeMedia;
  }

  /**
   * An unset ratio is 0, so it and any negative value read as 1. Example: 0 gives 1.0, 1.5 gives
   * 1.5.
   */
  public double getHeightToWidthRatio() {
    if (heightToWidthRatio <= 0) {
      return 1d;
    } else {
      return heightToWidthRatio;
    }
  }

  public void setHeightToWidthRatio(double heightToWidthRatio) {
    this.heightToWidthRatio = heightToWidthRatio;
  }

  /**
   * Uses the same two fields as equals, leaving out the ratio, so equal objects hash alike.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
      + ((largeMedia == null) ? 0 : largeMedia.hashCode());
    result = prime * result
      + ((smallMedia == null) ? 0 : smallMedia.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class match, so a subclass instance never equals a Media.
    if (getClass() != obj.getClass()) {
      return false;
    }
    // Null strings count as equal only to null; the ratio is not compared, so items differing only
    // in ratio are equal.
    Media other = (Media) obj;
    if (largeMedia == null) {
      if (other.largeMedia != null) {
        return false;
      }
    } else if (!largeMedia.equals(other.largeMedia)) {
      return false;
    }
    if (smallMedia == null) {
      if (other.smallMedia != null) {
        return false;
      }
    } else if (!smallMedia.equals(other.smallMedia)) {
      return false;
    }
    return true;
  }
}
