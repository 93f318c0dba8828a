/* Stand-in for the host's API: part of the PDU descriptor: the unit as a whole. */
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;

import java.util.ArrayList;
import java.util.List;

public class Unit {

	private String manufacturer;
	private String model;
	private boolean isDefaultModel;
	private String name;
	private String ipAddress;
	private String contact;
	private String location;
	private String firmwareRevision;
	private String serialNumber;
	private OperationalStatusTypes operationalStatus;
	private PhaseType phase;
	private List<Property> property = new ArrayList<Property>();

	public String getManufacturer() { return manufacturer; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public boolean isIsDefaultModel() { return isDefaultModel; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
	public void setContact(String contact) { this.contact = contact; }
	public void setLocation(String location) { this.location = location; }
	public String getFirmwareRevision() { return firmwareRevision; }
	public void setFirmwareRevision(String firmwareRevision) { this.firmwareRevision = firmwareRevision; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
	public OperationalStatusTypes getOperationalStatus() { return operationalStatus; }
	public void setOperationalStatus(OperationalStatusTypes operationalStatus) { this.operationalStatus = operationalStatus; }
	public PhaseType getPhase() { return phase; }
	public void setPhase(PhaseType phase) { this.phase = phase; }
	public void setProperty(List<Property> property) { this.property = property; }
}
