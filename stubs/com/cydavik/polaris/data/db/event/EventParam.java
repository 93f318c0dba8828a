/* Stand-in for the host's API: one key and value of an event. */
package com.cydavik.polaris.data.db.event;

public class EventParam {

	private String m_paramKey;
	private String m_paramValue;

	public String getParamKey() { return m_paramKey; }
	public void setParamKey(String paramKey) { m_paramKey = paramKey; }
	public String getParamValue() { return m_paramValue; }
	public void setParamValue(String paramValue) { m_paramValue = paramValue; }
}
