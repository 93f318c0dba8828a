/*
 * Plain mutable holder for one environmental sensor reading, filled through setters and read
 * through getters, with no checks except in setType. A fresh entry has -1 in every numeric field
 * and null in the others, so an entry whose type was never set reports neither isTempSensor nor
 * isHumiditySensor.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import java.util.Date;

/* Holds the data of one environmental sensor of a TripLite Pdu: index, ordinal,
 * identifier, name, type, value and reading time. */
class EnvMeterEntry {
	int m_envMonitorIndex;
	int m_ordinal;
	String m_sensorId;
	String m_sensorName;
	int	m_type;				// see constants HUMIDITY_SENSOR and TEMP_SENSOR (values are +ve ints!)
	double m_value;
	Date m_readingTime;
	
	static final int TEMP_SENSOR = 1;
	static final int HUMIDITY_SENSOR = 2;
	
	public EnvMeterEntry(){
		m_envMonitorIndex = -1;
		m_ordinal = -1;
		m_sensorId = null;
		m_sensorName = null;
		m_type = -1;
		m_value = -1.0;
		m_readingTime = null;
	}
	
	public void setEnvMonitorIndex(int index) {
		m_envMonitorIndex = index;
	}

	public boolean isTempSensor(){
		if (m_type == EnvMeterEntry.TEMP_SENSOR)
			return true;
		return false;
	}
	
	public boolean isHumiditySensor(){
		if (m_type == EnvMeterEntry.HUMIDITY_SENSOR)
			return true;
		return false;
	}
	
	public void setOrdinal(int ordinal) {
		m_ordinal = ordinal;
	}
	
	public void setIdentifier(String id){
		m_sensorId = id;	
	}

	public void setName(String name){
		m_sensorName = name;
	}
	
	public void setValue(double value){
		m_value = value;
	}
	
	/**
	 * Only TEMP_SENSOR (1) is kept as given; every other value, such as 0, 3 or -1, is stored as
	 * HUMIDITY_SENSOR (2).
	 */
	public void setType(int sensorType) {
		if (sensorType == EnvMeterEntry.TEMP_SENSOR ){
			m_type = EnvMeterEntry.TEMP_SENSOR;
		}else
			m_type = EnvMeterEntry.HUMIDITY_SENSOR;
	}	
	public int getOrdinal(){
		return m_ordinal;
	}
	
	public String getIdentifier() {
		return m_sensorId;
	}
	
	public String getName() {
		return m_sensorName;
	}
	
	public double getValue() {
		return m_value;
	}
	
	public int getType() {
		return m_type;
	}
	
	/**
	 * The field holds the same Date reference that was passed in, not a copy.
	 */
	public void setReadingTime(Date date) { m_readingTime = date; }
	public Date getReadingTime() { return m_readingTime; }
}
