/* Stand-in for the host's API: part of the PDU descriptor: the meters of an environmental probe. */
package com.cydavik.polaris.data.pdudescriptor;

public class EnvironmentalProbeMeters {

	private TemperatureMeter temperatureMeter;
	private HumidityMeter humidityMeter;

	public TemperatureMeter getTemperatureMeter() { return temperatureMeter; }
	public void setTemperatureMeter(TemperatureMeter temperatureMeter) { this.temperatureMeter = temperatureMeter; }
	public HumidityMeter getHumidityMeter() { return humidityMeter; }
	public void setHumidityMeter(HumidityMeter humidityMeter) { this.humidityMeter = humidityMeter; }
}
