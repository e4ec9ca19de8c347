package com.mibedor.wander.data;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The property of the reference data, with its floors.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PropertyView {
  private List<FloorView> floors;

  public List<FloorView> getFloors() {
    return floors;
  }

  public void setFloors(List<FloorView> floors) {
    this.floors = floors;
  }
}
