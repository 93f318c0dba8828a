/* Stand-in for the host's API: the event params and event configurations plug-ins name. */
package com.cydavik.polaris.data.db.event;

public class EventConstants {

	public enum ParamKey { externalSensorNumber, proxyIndex }

	public enum Name {
		envOverTemperatureCritical,
		envOverTemperatureWarning,
		envOverHumidityCritical,
		envOverHumidityWarning,
		envOverTemperatureCriticalClear,
		envOverHumidityCriticalClear;

		/**
		 * The id of the host's configuration for this event: its place in this list, from 1.
		 */
		public Long getConfigId() {
			return Long.valueOf(ordinal() + 1);
		}
	}
}
